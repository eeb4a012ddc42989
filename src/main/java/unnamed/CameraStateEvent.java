package unnamed;

/**
 * Posted on the activity's event bus when a plugin camera preview opens (true) or closes (false).
 */
public final class CameraStateEvent {
    /**
     * Set once in the constructor; each open or close posts a new event.
     */
    public final boolean enabled;

    public CameraStateEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
