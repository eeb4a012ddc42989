package unnamed;

/**
 * Small string helpers shared by the app code.
 */
public final class SqlStrings {
    /** The data-saving modes in the settings' order. */
    public static final String[] DATA_SAVING_MODES = {"MAXIMUM", "HIGH", "DEFAULT"};

    /** A data-saving mode's number: its position in DATA_SAVING_MODES plus one, 0 if unknown. */
    public static int parseMode(String value) {
        for (int i = 0; i < DATA_SAVING_MODES.length; i++) {
            if (DATA_SAVING_MODES[i].equals(value)) {
                return i + 1;
            }
        }
        return 0;
    }
}
