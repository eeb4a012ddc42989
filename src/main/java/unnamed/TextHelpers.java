/*
 * Small string and integer helpers, plus the lookup from a crash reason to a message resource.
 */
package unnamed;

import com.fenvoro.puffinChatGPT.R;

public final class TextHelpers {
    public static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    public static String concat(final String s, final String s1) {
        return s + s1;
    }

    public static String concatThree(final String s, final String s1, final String s2) {
        return s + s1 + s2;
    }

    public static StringBuilder builderWith(final String s) {
        return new StringBuilder().append(s);
    }

    // Maps a crash reason to its message resource; 0 means no message
    public static int crashMessageRes(final int reason) {
        if (reason == 1) {
            return 0;
        }
        if (reason == 2) {
            return R.string.page_crash_msg_browser_crashed;
        }
        if (reason == 3) {
            return R.string.page_crash_msg_flash_crashed;
        }
        if (reason != 4) {
            // Reasons outside 1 to 4 end in a NullPointerException, since that is what throw null
            // raises.
            throw null;
        }
        return R.string.page_crash_msg_memory_limit_exceed;
    }

    public static int ordinalOf(final int i) {
        if (i == 0) {
            // 0 is refused with a NullPointerException; otherwise 3, for example, gives 2.
            throw null;
        }
        return i - 1;
    }

    public static int[] values(final int i) {
        final int[] array = new int[i];
        // Copies the first i values, so 3 gives {1, 2, 3}; an i above 11 makes arraycopy throw,
        // and a negative i fails when the array is allocated.
        System.arraycopy(VALUES, 0, array, 0, i);
        return array;
    }
}
