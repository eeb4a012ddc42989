/*
 * Dialog button handler that saves the text field's contents under the "server" key in the default
 * shared preferences, then finishes the activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.fenvoro.app.BrowserActivity;

public final class ServerAddressSaver implements DialogInterface.OnClickListener {
    public final BrowserActivity activity;
    public final EditText input;

    public ServerAddressSaver(BrowserActivity activity, EditText editText) {
        this.activity = activity;
        this.input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String server = this.input.getText().toString();
        // apply writes in the background, so finish does not wait for the disk; empty input is
        // saved as an empty string.
        PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putString("server", server).apply();
        this.activity.finish();
    }
}
