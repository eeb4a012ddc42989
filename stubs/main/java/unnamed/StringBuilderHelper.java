package unnamed;

/**
 * Stands in for an R8-outlined helper InputStreamSource calls: the project's TextUtil.builder, a
 * StringBuilder that starts with text.
 */
public final class StringBuilderHelper {
    public static StringBuilder newBuilder(String text) {
        return TextUtil.builder(text);
    }
}
