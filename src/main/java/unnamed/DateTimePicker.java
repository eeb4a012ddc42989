/*
 * Shows one picker dialog at a time for a date chooser and reports a single numeric value back.
 * configure turns the current value, a double whose unit depends on mode, into calendar fields.
 * showDialog then builds the matching dialog and wires its buttons. The dialog's listener classes
 * funnel the chosen fields into reportValue, which converts them back to the mode's unit. The
 * reported flag is reset just before each show, so a set, a clear or a dismiss produces at most
 * one report per dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinChatGPT.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

// Modes: 8 date, 9 and 10 date and time, 11 month, 12 time of day, 13 week.
public final class DateTimePicker {
	/**
	 * Marker type for the stored listener. The constructor only accepts a
	 * PuffinPage.DateChooserCallback, and every handler casts back to it.
	 */
	public interface Listener {}

	public final Context context;
	public final Listener listener;
	/**
	 * Becomes true once the current dialog has produced a value, a clear or a cancel. showDialog
	 * sets it back to false right before showing.
	 */
	public boolean reported;
	/**
	 * The dialog shown now or most recently. showDialog dismisses it if it is still visible, then
	 * replaces it.
	 */
	public AlertDialog dialog;

	public DateTimePicker(Activity activity, PuffinPage.DateChooserCallback listener) {
		this.context = activity;
		this.listener = listener;
	}

	/**
	 * Date-only callback for mode 8. Every time field is reported as zero.
	 */
	public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
		public final int mode;

		public DateSetListener(int mode) {
			this.mode = mode;
		}

		@Override
		public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
			DateTimePicker.this.reportValue(mode, year, month, day, 0, 0, 0, 0, 0);
		}
	}

	/**
	 * Callback for the mode 12 time spinner. The date fields are reported as zero.
	 */
	public final class TimeListener implements SpinnerTimeDialog.Callback {
		public final int mode;

		public TimeListener(int mode) {
			this.mode = mode;
		}

		@Override
		public final void onTimeSet(int hour, int minute, int second, int milli) {
			DateTimePicker.this.reportValue(mode, 0, 0, 0, hour, minute, second, milli, 0);
		}
	}

	/**
	 * Callback for modes 9 and 10. Seconds and milliseconds are reported as zero.
	 */
	public final class TimeSetListener implements DateTimePickerDialog.DateTimeCallback {
		public final int mode;

		public TimeSetListener(int mode) {
			this.mode = mode;
		}

		@Override
		public final void onDateTimeSet(int year, int month, int day, int hour, int minute) {
			DateTimePicker.this.reportValue(mode, year, month, day, hour, minute, 0, 0, 0);
		}
	}

	/**
	 * Shared by the month (11) and week (13) dialogs. The second argument is a month in mode 11
	 * and a week number in mode 13.
	 */
	public final class SpinnerModeListener implements PickerCallbacks.Callback {
		public final int mode;

		public SpinnerModeListener(int mode) {
			this.mode = mode;
		}

		@Override
		public final void onValueSet(int year, int monthOrWeek) {
			if (mode == 13) {
				DateTimePicker.this.reportValue(mode, year, 0, 0, 0, 0, 0, 0, monthOrWeek);
			} else {
				DateTimePicker.this.reportValue(mode, year, monthOrWeek, 0, 0, 0, 0, 0, 0);
			}
		}
	}

	public final void reportValue(int mode, int year, int month, int day, int hour, int minute, int second,
			int milli, int week) {
		Calendar cal;

		// Stops a second report, such as the dismiss listener trying to report a cancel after a
		// value was already set.
		if (reported) {
			return;
		}
		reported = true;
		// For example, year 2024 with month 2 gives (2024 - 1970) * 12 + 2 = 650.
		if (mode == 11) {
			// Months since January 1970
			((PuffinPage.DateChooserCallback) listener).onValueChosen((double) ((year - 1970) * 12 + month));
		} else if (mode == 13) {
			// Builds a calendar from the year and week number with CalendarUtils.weekCalendar and
			// reports its epoch milliseconds.
			cal = CalendarUtils.weekCalendar(year, week);
			((PuffinPage.DateChooserCallback) listener).onValueChosen((double) cal.getTimeInMillis());
		} else if (mode == 12) {
			// Milliseconds since midnight
			long millis;
			// For example, 13:05:30.250 gives 46800000 + 300000 + 30000 + 250 = 47130250 ms.
			millis = TimeUnit.HOURS.toMillis(hour);
			millis += TimeUnit.MINUTES.toMillis(minute);
			millis += TimeUnit.SECONDS.toMillis(second);
			millis += milli;
			((PuffinPage.DateChooserCallback) listener).onValueChosen((double) millis);
		} else {
			// Reads the fields as UTC so the result carries no local offset. clear() first zeroes
			// every field, so nothing from the current time leaks into the result.
			cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.clear();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, second);
			cal.set(Calendar.MILLISECOND, milli);
			((PuffinPage.DateChooserCallback) listener).onValueChosen((double) cal.getTimeInMillis());
		}
	}

	public final void configure(int mode, double current, double min, double max, double step) {
		Calendar cal;

		// NaN means there is no value yet. The picker then opens at the present moment in the
		// default time zone, with milliseconds zeroed.
		if (Double.isNaN(current)) {
			cal = Calendar.getInstance();
			cal.set(Calendar.MILLISECOND, 0);
		} else if (mode == 11) {
			// Mode 11 values are months since January 1970, the same unit reportValue produces.
			cal = CalendarFactory.fromMonths(current);
		} else if (mode == 13) {
			// Weeks start on Monday, the first week has at least four days
			cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.clear();
			cal.setFirstDayOfWeek(Calendar.MONDAY);
			cal.setMinimalDaysInFirstWeek(4);
			// The long cast drops any fraction of a millisecond from current.
			cal.setTimeInMillis((long) current);
		} else {
			// Setting the Julian cutover to Long.MIN_VALUE makes the calendar pure Gregorian, so
			// dates before 1582 follow Gregorian rules instead of Julian ones.
			GregorianCalendar gregorian = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			gregorian.setGregorianChange(new Date(Long.MIN_VALUE));
			gregorian.setTimeInMillis((long) current);
			cal = gregorian;
		}
		// Each mode reads only the fields its dialog uses and passes zero for the rest.
		if (mode == 8) {
			showDialog(mode, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0, 0,
			min, max, step);
		} else if (mode == 12) {
			showDialog(mode, 0, 0, 0, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), 0, 0, 0, min, max, step);
		} else {
			switch (mode) {
				// Modes other than 8 to 13 land here too, and nothing is shown for them.
				default:
					if (mode == 13) {
						// Pairs the week number with CalendarUtils.weekYear(cal) rather than with
						// the plain YEAR field.
						showDialog(mode, CalendarUtils.weekYear(cal), 0, 0, 0, 0, 0, 0,
						cal.get(Calendar.WEEK_OF_YEAR), min, max, step);
					} else if (mode == 11) {
						showDialog(mode, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 0, 0, 0, 0, 0, 0,
						min, max, step);
					}
					return;
				case 9:
				case 10:
					showDialog(mode, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND),
					0, min, max, step);
					return;
			}
		}
	}

	public final void showDialog(int mode, int year, int month, int day, int hour, int minute, int second,
			int milli, int week, double min, double max, double step) {
		boolean showing;

		CharSequence setLabel;
		// Only one picker is visible at a time: a dialog that is still showing is dismissed before
		// it is replaced.
		showing = this.dialog != null && this.dialog.isShowing();
		if (showing) {
			this.dialog.dismiss();
		}
		setLabel = this.context.getText(R.string.date_picker_dialog_set);
		if (mode == 8) {
			DatePickerDialog datePicker = new DatePickerDialog(this.context, new DateSetListener(mode), year, month, day);
			// min and max are truncated to long milliseconds and passed to PickerUtils along with
			// the initial date.
			PickerUtils.initDatePicker(datePicker.getDatePicker(), datePicker, year, month, day, 0, 0,
					(long) min, (long) max);
			datePicker.setTitle(this.context.getText(R.string.date_picker_dialog_title));
			this.dialog = datePicker;
		} else if (mode == 12) {
			// min, max and step are truncated to int for the spinner. The 12- or 24-hour format
			// follows the system setting.
			this.dialog = new SpinnerTimeDialog(this.context, hour, minute, second, milli, ((int) min),
					((int) max), ((int) step), DateFormat.is24HourFormat(this.context),
					new TimeListener(mode));
		} else if (mode != 9 && mode != 10) {
			// Modes 11 and 13 use separate month and week dialogs, both reporting through
			// SpinnerModeListener.
			if (mode == 11) {
				this.dialog = new MonthDialog(this.context, new SpinnerModeListener(mode), year, month,
						min, max);
			} else if (mode == 13) {
				this.dialog = new WeekDialog(this.context, new SpinnerModeListener(mode), year, week,
						min, max);
			}
		} else {
			this.dialog = new DateTimePickerDialog(this.context, new TimeSetListener(mode), year,
					month, day, hour, minute, DateFormat.is24HourFormat(this.context), min, max);
		}
		// The dialog acts as its own Set handler, so every dialog type built above must implement
		// DialogInterface.OnClickListener.
		this.dialog.setButton(DialogInterface.BUTTON_POSITIVE, setLabel,
				(DialogInterface.OnClickListener) this.dialog);
		// Cancel has no listener of its own. It just dismisses, and the dismiss listener then
		// reports onDialogCanceled.
		this.dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				this.context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
		// Clear sets reported before reporting NaN, so the dismiss that follows does not also
		// report a cancel.
		this.dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				this.context.getText(R.string.date_picker_dialog_clear),
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						reported = true;
						((PuffinPage.DateChooserCallback) listener).onValueChosen(Double.NaN);
					}
				});
		this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public final void onDismiss(DialogInterface dialog) {
				// Any dismissal not preceded by a value or a clear reports a cancel exactly once.
				if (!reported) {
					reported = true;
					((PuffinPage.DateChooserCallback) listener).onDialogCanceled();
				}
			}
		});
		// Reset only after the old dialog has been dismissed and the new listeners are wired, just
		// before showing.
		this.reported = false;
		this.dialog.show();
	}
}
