/*
 * Runs the action chosen in a dialog: the dialog's which index picks an entry from the builder's
 * choices list, and the Runnable held as that pair's second value is run.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Pair;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final DialogBuilder builder;

    public ChoiceClickListener(DialogBuilder dialogBuilder) {
        this.builder = dialogBuilder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ((Runnable) ((Pair) builder.choices.get(which)).second).run();
    }
}
