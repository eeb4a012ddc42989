package unnamed;

/**
 * Default filter list, PRIMARY first then SECONDARY.
 */
public final class FilterDefaults {
    public static final Filter[] defaultEntries = {DefaultFilterSets.PRIMARY, DefaultFilterSets.SECONDARY};
}
