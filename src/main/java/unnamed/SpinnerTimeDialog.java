/*
 * A time-of-day dialog built from NumberPickers laid side by side in one row. The constructor
 * always adds hour and minute pickers, and adds seconds and milliseconds pickers depending on the
 * step. When onClick runs, the picked fields are combined into milliseconds since midnight and
 * clamped to min and max when they form a range. The total is then split back into fields for the
 * callback.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Time-of-day dialog with hour and minute spinners, plus seconds and milliseconds when the step is
 * finer than a minute or a second. Values are milliseconds since midnight.
 */
public final class SpinnerTimeDialog extends AlertDialog implements DialogInterface.OnClickListener {
    public interface Callback {
        void onTimeSet(int hour, int minute, int second, int milli);
    }

    public final Callback callback;
    public final int min;
    public final int max;
    public final NumberPicker hourPicker;
    public final NumberPicker minutePicker;
    public final NumberPicker secondPicker;
    public final NumberPicker milliPicker;

    public SpinnerTimeDialog(Context context, int hour, int minute, int second, int milli, int min, int max, int step,
            boolean is24Hour, Callback callback) {
        super(context, 0);
        this.callback = callback;
        this.min = min;
        this.max = max;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        hourPicker = addPicker(layout, 23, hour);
        if (!is24Hour) {
            String[] labels = new String[24];
            for (int h = 0; h < 24; h++) {
                // In 12-hour mode the picker still holds 0 to 23 and only its labels change: 0
                // shows "12 AM", 12 shows "12 PM" and 13 shows "1 PM".
                labels[h] = (h % 12 == 0 ? 12 : h % 12) + (h < 12 ? " AM" : " PM");
            }
            hourPicker.setDisplayedValues(labels);
        }
        minutePicker = addPicker(layout, 59, minute);
        // A seconds picker is added only for a positive step under 60000 ms, such as 30000. A step
        // of 0, a negative step or a step of 60000 or more leaves it null.
        secondPicker = step > 0 && step < 60000 ? addPicker(layout, 59, second) : null;
        // A milliseconds picker is added only for a step under 1000, such as 500. Such a step also
        // gets the seconds picker above.
        milliPicker = step > 0 && step < 1000 ? addPicker(layout, 999, milli) : null;
        setView(layout);
    }

    public final NumberPicker addPicker(LinearLayout layout, int maxValue, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
        // Width 0 with weight 1 splits the row equally among however many pickers were added.
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        return picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Pickers that are absent count as 0. Example: 13:05:30.250 gives
        // ((13*60+5)*60+30)*1000+250 = 47130250.
        long millis = ((hourPicker.getValue() * 60L + minutePicker.getValue()) * 60L
                + (secondPicker != null ? secondPicker.getValue() : 0)) * 1000L + (milliPicker != null ? milliPicker.getValue() : 0);
        // An empty or inverted range leaves the value as picked.
        if (min < max) {
            // Example: with min 3600000 and max 7200000, 47130250 clamps to 7200000.
            millis = Math.max(min, Math.min(max, millis));
        }
        // Example: 7200000 splits into hour 2, minute 0, second 0 and milli 0.
        callback.onTimeSet((int) (millis / 3600000), (int) (millis / 60000 % 60), (int) (millis / 1000 % 60), (int) (millis % 1000));
    }
}
