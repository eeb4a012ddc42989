package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenvoro.puffinChatGPT.R;

/**
 * The download confirmation dialog: the file's name with OK and Cancel.
 */
public final class DialogBuilder extends PuffinAlertDialogBuilder {
    public DialogBuilder(Activity activity, String displayName, DialogInterface.OnClickListener listener) {
        super(activity);
        setMessage(displayName);
        setPositiveButton(R.string.alert_dialog_ok, listener);
        setNegativeButton(R.string.alert_dialog_cancel, listener);
    }
}
