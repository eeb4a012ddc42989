package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.fenvoro.lemonade.PuffinPage;

/**
 * A page's prompt() (or the repost-form question): title and message, a text field when
 * promptValue is not null, OK, and Cancel unless isAlert. Replies v(title, accepted, text).
 */
public final class JsPromptDialogBuilder extends PuffinAlertDialogBuilder {
    public JsPromptDialogBuilder(Activity activity, final PuffinPage page, String pageUrl, final String title, String message,
            boolean isAlert, String promptValue) {
        super(activity);
        setTitle(title);
        setMessage(message);
        // An empty promptValue still shows a field; only null leaves it out.
        if (promptValue != null) {
            EditText input = new EditText(activity);
            input.setSingleLine(true);
            input.setText(promptValue);
            setView(input);
            // The field itself is handed over, not its current text.
            setPositiveButton(android.R.string.ok, new PromptConfirmListener(page, title, input));
        } else {
            setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    page.v(title, true, "");
                }
            });
        }
        // Without Cancel, back still cancels through PageCancelListener, so closing the dialog by
        // back still sends a reply.
        if (!isAlert) {
            setNegativeButton(android.R.string.cancel, new PageDialogClickListener(page, title));
        }
        setOnCancelListener(new PageCancelListener(page, title));
    }
}
