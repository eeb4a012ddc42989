package unnamed;

import org.greenrobot.eventbus.android.DefaultAndroidMainThreadSupport;

import rx.exceptions.Exceptions;

/**
 * Stands in for the RxJava error helpers (R8-merged under this name): report and throwIfFatal
 * rethrow fatal errors as Exceptions.throwIfFatal does; an instance is an onSingleError hook,
 * which by default hands the error on unchanged. It is also EventBus's main-thread support as
 * ComponentsHolder keeps it, and holds TextDrawable's styleable attributes.
 */
public class ErrorReporter extends DefaultAndroidMainThreadSupport {
    // TextDrawable reads these by index: text, textColor, textSize, autoMirrored, dither.
    public static final int[] textDrawableAttrs = new int[]{android.R.attr.text, android.R.attr.textColor,
            android.R.attr.textSize, android.R.attr.autoMirrored, android.R.attr.dither};

    public static void report(Throwable error) {
        Exceptions.throwIfFatal(error);
    }

    public static void throwIfFatal(Throwable error) {
        Exceptions.throwIfFatal(error);
    }

    public Object process(Throwable error) {
        return error;
    }
}
