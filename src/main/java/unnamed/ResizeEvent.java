package unnamed;

/**
 * Posted when the soft keyboard is shown or hidden, as the layout height tells it.
 */
public final class ResizeEvent {
    /**
     * True when the keyboard appeared, false when it went away.
     */
    public final boolean keyboardShown;

    public ResizeEvent(boolean keyboardShown) {
        this.keyboardShown = keyboardShown;
    }
}
