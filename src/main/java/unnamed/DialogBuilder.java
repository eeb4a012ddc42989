package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Pair;

import com.fenvoro.puffinChatGPT.R;

import java.util.ArrayList;

/**
 * The download confirmation dialog: the file's name with OK and Cancel.
 */
public final class DialogBuilder extends PuffinAlertDialogBuilder {
    // Named choices for ChoiceClickListener: the chosen one's Runnable runs.
    public final ArrayList<Pair<String, Runnable>> choices = new ArrayList<>();

    public DialogBuilder(Activity activity, String displayName, DialogInterface.OnClickListener listener) {
        super(activity);
        // The message is only the file's display name.
        setMessage(displayName);
        // One listener serves both buttons and tells them apart by which (BUTTON_POSITIVE or
        // BUTTON_NEGATIVE).
        setPositiveButton(R.string.alert_dialog_ok, listener);
        setNegativeButton(R.string.alert_dialog_cancel, listener);
    }
}
