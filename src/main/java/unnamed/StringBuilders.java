package unnamed;

/**
 * Switch helper for the data-saving mode numbers SqlStrings.parseMode gives.
 */
public final class StringBuilders {
    /** The mode's position in the settings order, or -1 for an unknown mode (number 0). */
    public static int ordinal(int mode) {
        return mode - 1;
    }
}
