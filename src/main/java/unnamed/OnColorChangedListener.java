package unnamed;

/**
 * A picker (swatch grid or sliders) reports the colour it now shows.
 */
public interface OnColorChangedListener {
    void onColorChanged(int color);
}
