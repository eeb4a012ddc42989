/*
 * Listener for the web-view upgrade dialog. Dismissal clears the activity's upgradeDialog
 * reference. An error shows a native alert instead: OK opens the store page, while Cancel or a
 * cancel of the dialog both call client.onUpgradeDismissed.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenvoro.app.PuffinActivity;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.puffinChatGPT.R;

public final class UpgradeDialogListener implements WebViewDialogLayout.WebViewListener {
    public final PuffinActivity activity;
    public final String originalUrl;

    public UpgradeDialogListener(PuffinActivity activity, String originalUrl) {
        this.activity = activity;
        this.originalUrl = originalUrl;
    }

    @Override
    public final void onDismissed() {
        this.activity.upgradeDialog = null;
    }

    @Override
    public final void onError() {
        // The body resource is used as a format string, with originalUrl as its only argument.
        new PuffinAlertDialogBuilder(this.activity).setTitle(R.string.suggestUpgrade_dialog_title).setMessage(String.format(this.activity.getString(R.string.suggestUpgrade_dialog_body), this.originalUrl)).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                LemonUtilities.openStorePage(UpgradeDialogListener.this.activity);
            }
        }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                UpgradeDialogListener.this.activity.client.onUpgradeDismissed();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                UpgradeDialogListener.this.activity.client.onUpgradeDismissed();
            }
        }).show();
    }
}
