/*
 * Builds a debug text from the client's version, connection state and connection error on a
 * background thread. Once that is done, it shows the text in an alert dialog on the main thread.
 */
package unnamed;

import android.os.AsyncTask;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.singletab.SingleTabActivity;

/**
 * Shows the client's version and connection state in a dialog (the hidden debug view).
 */
public final class DebugInfoTask extends AsyncTask<Void, Void, String> {
    public final SingleTabActivity activity;

    public DebugInfoTask(SingleTabActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final String doInBackground(Void... params) {
        BrowserClient client = BrowserClient.sInstance;
        // This runs on the background thread and needs BrowserClient.sInstance to be set. The
        // state and error are read as they stand at that moment.
        return "version " + LemonUtilities.getClientVersion() + "\nconnection state " + client.connectionState
                + "\nconnection error " + client.connectionError;
    }

    @Override
    protected final void onPostExecute(String info) {
        // onPostExecute runs on the UI thread, where a dialog can be built for the activity.
        new PuffinAlertDialogBuilder(activity).setMessage(info).show();
    }
}
