package unnamed;

/**
 * Posted on the activity's event bus when the theater mouse pad is turned on (true) or off (false).
 */
public final class MouseModeEvent {
    /**
     * FlashTheaterDelegate hides the pad on false and shows it on true.
     */
    public final boolean active;

    public MouseModeEvent(boolean active) {
        this.active = active;
    }
}
