package unnamed;

/**
 * State of a download as stored in the download database and sent by the download service as an
 * ordinal.
 */
public enum DownloadState {
    /**
     * Ordinals are stored and sent as numbers, so reordering these changes what saved values mean.
     */
    START, IN_PROGRESS, COMPLETE, IN_PROGRESS_TO_CLOUD_STORAGE, FAILED, UNKNOWN;

    /**
     * Values outside the known ordinals give UNKNOWN.
     */
    public static DownloadState fromValue(int value) {
        DownloadState[] states = values();
        // For example, -1 or 6 gives UNKNOWN.
        return value >= 0 && value < states.length ? states[value] : UNKNOWN;
    }
}
