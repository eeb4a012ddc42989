/*
 * Builds the dialog for a page's confirm() call, titled with the page URL and showing its message.
 * OK, Cancel and a back-press or outside-touch cancel all answer the page under the same
 * eventName, so the reply always matches the request that opened the dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenvoro.lemonade.PuffinPage;

/**
 * A page's confirm(): OK replies v(eventName, true, ""), Cancel and back reply false.
 */
public final class JsConfirmDialogBuilder extends PuffinAlertDialogBuilder {
    public JsConfirmDialogBuilder(Activity activity, final PuffinPage page, String pageUrl, final String eventName, String message,
            boolean isFormResubmission) {
        super(activity);
        setTitle(pageUrl);
        setMessage(message);
        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                page.v(eventName, true, "");
            }
        });
        setNegativeButton(android.R.string.cancel, new PageDialogClickListener(page, eventName));
        // Back or an outside touch cancels instead of clicking a button, so this listener is what
        // answers the page in that case.
        setOnCancelListener(new PageCancelListener(page, eventName));
    }
}
