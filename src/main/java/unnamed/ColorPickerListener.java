package unnamed;

/**
 * Page-facing result of the colour picker dialog: the colour to send to the page.
 */
public interface ColorPickerListener {
    /**
     * Also called on cancel, with the colour the dialog started with.
     */
    void onColorSelected(int color);
}
