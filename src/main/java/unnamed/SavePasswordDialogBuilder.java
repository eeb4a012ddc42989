/*
 * Builds the dialog that asks whether to store a password the page submitted, and replies to the
 * page through nativeRespondAskSavePassword, keyed by the request's id. The neutral button, the
 * negative button and cancelling each reply from here. The save button's reply is left to
 * SavePasswordClickListener.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinChatGPT.R;

/**
 * Asks whether to save a password the page submitted. Replies nativeRespondAskSavePassword(id, code):
 * 2 save, 1 never for this site, 0 not now (also on back).
 */
public final class SavePasswordDialogBuilder extends PuffinAlertDialogBuilder {
    /**
     * The request parameter is final so the anonymous listeners below can capture it and reply for
     * the same id.
     */
    public SavePasswordDialogBuilder(Activity activity, final PuffinPage.PasswordSaveRequest request) {
        super(activity);
        setMessage(R.string.save_password_message);
        setPositiveButton(R.string.save_password_save, new SavePasswordClickListener(request));
        setNeutralButton(R.string.save_password_never, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.page.nativeRespondAskSavePassword(request.id, 1);
            }
        });
        setNegativeButton(R.string.save_password_not_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.page.nativeRespondAskSavePassword(request.id, 0);
            }
        });
        // Back or a touch outside cancels rather than clicks, so without this listener a dismissed
        // dialog would never answer the request; it sends the same 0 as "not now".
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                request.page.nativeRespondAskSavePassword(request.id, 0);
            }
        });
    }
}
