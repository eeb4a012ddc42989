package unnamed;

/**
 * One swatch of the simple picker: its colour and spoken label.
 */
public final class ColorSwatch {
    public final int color;
    /**
     * Read out by accessibility services in place of the colour.
     */
    public final String contentDescription;

    public ColorSwatch(int color, String contentDescription) {
        this.color = color;
        this.contentDescription = contentDescription;
    }
}
