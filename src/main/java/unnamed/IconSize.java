package unnamed;

/**
 * Width and height of one icon, in pixels.
 */
public final class IconSize {
    /**
     * Both fields are final, so a size never changes once built.
     */
    public final int width;
    public final int height;

    public IconSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
