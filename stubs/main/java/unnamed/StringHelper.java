package unnamed;

/**
 * Stands in for an R8-outlined helper InputStreamSource calls: the project's SqlStrings.concat,
 * text followed by a number.
 */
public final class StringHelper {
    public static String concat(String prefix, long value) {
        return SqlStrings.concat(prefix, value);
    }
}
