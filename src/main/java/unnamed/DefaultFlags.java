package unnamed;

public final class DefaultFlags extends BaseFlags {

    /**
     * Value 0, so OR-ing it with other flags leaves them unchanged.
     */
    public static final int NONE;

    static {
        NONE = 0;
    }
}
