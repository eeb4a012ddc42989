package unnamed;

/**
 * A page or view size, in pixels or dip as the holder says.
 */
public final class PageSize {
    /**
     * Width and height are stored as given, with no range check.
     */
    public final int width;
    public final int height;

    public PageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
