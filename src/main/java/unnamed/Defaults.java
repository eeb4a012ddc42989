package unnamed;

public final class Defaults extends BaseFlags {
    /**
     * Zero means no flag is set.
     */
    public static final int FLAG_NONE = 0;
}
