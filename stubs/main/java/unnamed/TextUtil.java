package unnamed;

/**
 * Stands in for an R8-outlined helper Observable2 calls: a StringBuilder that starts with text.
 */
public final class TextUtil {
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }
}
