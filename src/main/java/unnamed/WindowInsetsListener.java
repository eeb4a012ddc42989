package unnamed;

import android.view.View;
import androidx.core.view.WindowInsetsCompat;

public interface WindowInsetsListener {

    /**
     * Receives a view and its insets and returns a WindowInsetsCompat.
     */
    WindowInsetsCompat onApplyInsets(View v, WindowInsetsCompat insetsHolder);
}
