package unnamed;

/**
 * The data-saving modes of the settings ("settings_data_savings_mode"), as numbers from 1.
 */
public final class DataSavingModes {
    /** The data-saving modes in the settings' order. */
    public static final String[] DATA_SAVING_MODES = {"MAXIMUM", "HIGH", "DEFAULT"};

    /** A data-saving mode's number: its position in DATA_SAVING_MODES plus one, 0 if unknown. */
    public static int parseMode(String value) {
        // The match is case-sensitive, and null matches nothing, so both give 0.
        for (int i = 0; i < DATA_SAVING_MODES.length; i++) {
            if (DATA_SAVING_MODES[i].equals(value)) {
                // Numbering starts at 1 so 0 can mean unknown; "HIGH" gives 2.
                return i + 1;
            }
        }
        return 0;
    }

    /** The mode's position in the settings order, or -1 for an unknown mode (number 0). */
    public static int ordinal(int mode) {
        // Undoes parseMode's +1: mode 2 gives position 1.
        return mode - 1;
    }
}
