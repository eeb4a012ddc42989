/*
 * Dialog click handler that answers the page's save-password prompt for this request's id with
 * response code 2, whichever button was clicked.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemonade.PuffinPage.PasswordSaveRequest;

public final class SavePasswordClickListener implements DialogInterface.OnClickListener {
	public final PasswordSaveRequest state;

	public SavePasswordClickListener(PasswordSaveRequest state) {
		this.state = state;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		state.page.nativeRespondAskSavePassword(state.id, 2);
	}
}
