/*
 * Shows a dialog with a date picker and a time picker and keeps the chosen moment between
 * minMillis and maxMillis. Every date or time change rebuilds the moment from both pickers. When
 * that moment falls outside the bounds, the time picker is moved to the hour and minute of the
 * nearer bound. The positive button passes year, zero-based month, day, hour and minute to the
 * callback.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.fenvoro.puffinChatGPT.R;

public final class DateTimePickerDialog extends AlertDialog
        implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    public interface DateTimeCallback {
        void onDateTimeSet(int year, int month, int day, int hour, int minute);
    }

    public final DateTimeCallback callback;
    public final DatePicker datePicker;
    public final TimePicker timePicker;
    public final long minMillis;
    public final long maxMillis;

    public DateTimePickerDialog(Context context, DateTimeCallback callback,
                                int year, int month, int day, int hour, int minute,
                                boolean is24HourView, double minDate, double maxDate) {
        super(context, 0);
        // The double bounds are cast to long milliseconds and any fraction is dropped, e.g. 1500.9
        // becomes 1500.
        minMillis = (long)minDate;
        maxMillis = (long)maxDate;
        this.callback = callback;
        setButton(BUTTON_POSITIVE, context.getText(R.string.date_picker_dialog_set), this);
        // The negative button has no listener, so this class's onClick is reached only through the
        // positive button.
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener)null);
        setIcon(0);
        setTitle(context.getText(R.string.date_time_picker_dialog_title));
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.date_time_picker_dialog, null);
        setView(view);
        datePicker = view.findViewById(R.id.date_picker);
        PickerUtils.initDatePicker(datePicker, this, year, month, day, hour, minute, minMillis, maxMillis);
        // timePicker is assigned only after the date picker is set up, which is why onDateChanged
        // checks it for null.
        timePicker = view.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(is24HourView);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(this);
        // Runs the bounds check once, so the starting hour and minute are clamped before the
        // dialog is shown.
        onTimeChanged(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            // Clearing focus commits any value still being typed into the date picker before it is
            // read.
            datePicker.clearFocus();
            callback.onDateTimeSet(
                    datePicker.getYear(),
                    datePicker.getMonth(),
                    datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute());
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int newYear, int newMonth, int day) {
        if (timePicker != null) {
            onTimeChanged(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int newHour, int newMinute) {
        Time time = new Time();
        // Seconds are set to 0, and month is zero-based in both Time and DatePicker, so it passes
        // through unchanged.
        time.set(0, timePicker.getCurrentMinute(), timePicker.getCurrentHour(),
                datePicker.getDayOfMonth(), datePicker.getMonth(), datePicker.getYear());
        long dateTime = time.toMillis(true);
        // Example: if the picked moment is one hour before minMillis, time takes minMillis and
        // only its hour and minute are written back; the date picker is not moved here.
        if (dateTime < minMillis) {
            time.set(minMillis);
        } else if (dateTime > maxMillis) {
            time.set(maxMillis);
        }
        timePicker.setCurrentHour(time.hour);
        timePicker.setCurrentMinute(time.minute);
    }
}
