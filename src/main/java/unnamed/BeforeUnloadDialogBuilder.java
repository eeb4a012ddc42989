package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinChatGPT.R;

/**
 * "Leave this page?" for onbeforeunload: Leave replies v(message, true, ""), Stay and back reply
 * false. Each button is shown only when the engine offers it.
 */
public final class BeforeUnloadDialogBuilder extends PuffinAlertDialogBuilder {
    public BeforeUnloadDialogBuilder(Activity activity, final PuffinPage page, final String message, boolean hasStay, boolean hasLeave) {
        super(activity);
        setMessage(message);
        if (hasLeave) {
            // Leave is the only path that answers true.
            setPositiveButton(R.string.leave, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    page.v(message, true, "");
                }
            });
        }
        if (hasStay) {
            // Stay replies through PageDialogClickListener with the same message.
            setNegativeButton(R.string.stay, new PageDialogClickListener(page, message));
        }
        // Cancel always answers, so the page gets a reply even when neither button is shown.
        setOnCancelListener(new PageCancelListener(page, message));
    }
}
