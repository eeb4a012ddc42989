package unnamed;

import android.view.View;

public interface WindowInsetsListener {

    /**
     * Receives a view and its insets and returns an InsetsHolder.
     */
    InsetsHolder onApplyInsets(View v, InsetsHolder insetsHolder);
}
