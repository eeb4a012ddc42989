/*
 * Keeps a Context and asks it for the InputMethodManager service on every call instead of caching
 * it. The pending flag starts false.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public final class InputManagerHolder {
    public final Context context;
    public boolean pending = false;

    public InputManagerHolder(Context context) {
        this.context = context;
    }

    public final InputMethodManager getInputMethodManager() {
        return (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
