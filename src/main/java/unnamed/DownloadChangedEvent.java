package unnamed;

/**
 * Posted on the app event bus when a download record changed; eventType carries a native event
 * code when there is one (0 otherwise).
 */
public final class DownloadChangedEvent {
    public final int eventType;

    public DownloadChangedEvent() {
        // Used when there is no native event code, so eventType is 0.
        this(0);
    }

    public DownloadChangedEvent(int eventType) {
        this.eventType = eventType;
    }
}
