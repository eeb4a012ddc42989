package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenvoro.lemonade.PuffinPage;

/**
 * A page's alert(): the page URL as title, the message and OK. The reply v(key, accepted, text)
 * carries alertType as the key.
 */
public final class JsAlertDialogBuilder extends PuffinAlertDialogBuilder {
    public JsAlertDialogBuilder(Activity activity, final PuffinPage page, String pageUrl, final String alertType, String message,
            boolean hasMoreDetails) {
        super(activity);
        setTitle(pageUrl);
        setMessage(message);
        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK replies accepted with empty text; back goes to PageCancelListener under the
                // same alertType, so both exits answer the page.
                page.v(alertType, true, "");
            }
        });
        setOnCancelListener(new PageCancelListener(page, alertType));
    }
}
