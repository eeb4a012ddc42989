/*
 * When a dialog button is clicked, passes the stored title, the value true and the input field's
 * text to page.v.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenvoro.lemonade.PuffinPage;

public final class PromptConfirmListener implements DialogInterface.OnClickListener {
	public final EditText input;
	public final PuffinPage page;
	public final String title;
	public PromptConfirmListener(PuffinPage page, String title, EditText input) {
		super();
		this.page = page;
		this.title = title;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The text is read at click time, not when the listener is built.
		this.page.v(this.title, true, this.input.getText().toString());
	}
}
