/*
 * Robolectric tests for the page's colour and date/time choosers. Each test loads an empty page
 * through open(), which clears Engine.calls, then fires the engine's chooser callback on the
 * current tab's PuffinPage. It works the dialog that appears and compares the full list of engine
 * calls it produced. Colour choices show up as scc(#AARRGGBB) followed by ccc(); the date-like
 * choosers send sdtc with a double value, sdtc(NaN) on clear, and cdtc() on cancel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvoro.app.BrowserActivity;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.picker.ColorPickerSimple;
import com.fenvoro.puffinChatGPT.R;

import java.util.Arrays;

import engine.Engine;
import host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    // What the engine sends for an input with no min/max (the range of a JS Date, in ms).
    private static final double NO_MIN = -8.64e15;
    private static final double NO_MAX = 8.64e15;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Engine.calls is cleared after loading, so each test's expected list holds only chooser
     * calls.
     */
    private PuffinPage open() throws Exception {
        BrowserActivity activity = (BrowserActivity) Host.launchLoaded(
                Host.page(folder.newFile("inputs.html"), "<html><head><title>Inputs</title></head></html>"));
        Engine.calls.clear();
        return activity.controller.currentTab().puffinPage;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click posted, so its engine calls are recorded before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog chooser(PuffinPage page, int type, double value, double min, double max, double step) {
        // The callback takes type, min, max, step and then value; this helper takes value first.
        page.onBrowserPageDidShowDateTimeChooserNativeCallback(type, min, max, step, value);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void colourSetSendsThePickedSwatchAndCancelSendsTheInitialColour() throws Exception {
        PuffinPage page = open();
        // 0xFF123456 is the starting colour, which cancelling sends back.
        page.onBrowserPageDidShowColorChooserNativeCallback(0xFF123456);
        ColorPickerDialog dialog = page.colorChooser;
        ColorPickerSimple grid = dialog.findViewById(R.id.color_picker_simple);
        // Gets the first row of swatches from the grid's adapter; its third child is clicked.
        LinearLayout row = (LinearLayout) grid.getAdapter().getView(0, null, grid);
        row.getChildAt(2).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // The page drops its reference to the dialog once it closes.
        assertNull(page.colorChooser);

        page.onBrowserPageDidShowColorChooserNativeCallback(0xFF123456);
        dialog = page.colorChooser;
        grid = dialog.findViewById(R.id.color_picker_simple);
        ((LinearLayout) grid.getAdapter().getView(1, null, grid)).getChildAt(0).performClick();
        // Back acts as cancel: the swatch clicked above is discarded and the initial colour is
        // sent.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // "More" swaps the swatches for the HSV sliders; a step down on the value slider darkens blue.
        page.onBrowserPageDidShowColorChooserNativeCallback(0xFF0000FF);
        dialog = page.colorChooser;
        dialog.findViewById(R.id.more_colors_button).performClick();
        assertEquals(View.VISIBLE, dialog.advancedPicker.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.color_picker_simple).getVisibility());
        // One DPAD_LEFT step on the value slider takes blue's value from 1 to 0.95, as the
        // expected colour below uses.
        dialog.advancedPicker.valueSlider.seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        int darker = Color.HSVToColor(new float[]{240, 1, 0.95f});
        // Each close sends scc then ccc; the cancelled second dialog reports its initial colour.
        assertEquals(Arrays.asList("scc(#FF0000FF)", "ccc()", "scc(#FF123456)", "ccc()",
                "scc(" + String.format("#%08X", darker) + ")", "ccc()"), Engine.calls);
    }

    @Test
    public void dateAndDateTimeSendUtcMillisClearSendsNaNAndCancelCloses() throws Exception {
        PuffinPage page = open();
        // Type 8 gives a DatePickerDialog; a NaN value stands for an empty input.
        DatePickerDialog date = (DatePickerDialog) chooser(page, 8, Double.NaN, NO_MIN, NO_MAX, 1);
        // Months are 0-based, so this is 29 February 2024, sent as 1709164800000 ms, midnight UTC.
        date.updateDate(2024, 1, 29);
        press(date, DialogInterface.BUTTON_POSITIVE);

        // Type 9 gives a DateTimePickerDialog with a one-minute step.
        DateTimePickerDialog dateTime = (DateTimePickerDialog) chooser(page, 9, 0, NO_MIN, NO_MAX, 60000);
        dateTime.datePicker.updateDate(2024, 1, 29);
        dateTime.timePicker.setCurrentHour(13);
        // 13:05 adds 13 * 3600000 + 5 * 60000 = 47100000 ms, giving 1709211900000.
        dateTime.timePicker.setCurrentMinute(5);
        press(dateTime, DialogInterface.BUTTON_POSITIVE);

        // The neutral button clears the input and sends NaN.
        press(chooser(page, 8, 1709164800000.0, NO_MIN, NO_MAX, 1), DialogInterface.BUTTON_NEUTRAL);
        // Negative closes type 10 with cdtc() only.
        press(chooser(page, 10, 1709164800000.0, NO_MIN, NO_MAX, 1), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("sdtc(1.7091648E12)", "sdtc(1.7092119E12)", "sdtc(NaN)", "cdtc()"), Engine.calls);
    }

    @Test
    public void timeSendsMillisSinceMidnightWithinItsRange() throws Exception {
        PuffinPage page = open();
        // Type 12 takes milliseconds since midnight: 3600000 is 01:00, so the hour starts at 1.
        SpinnerTimeDialog time = (SpinnerTimeDialog) chooser(page, 12, 3600000, 0, 86399999, 60000);
        assertEquals(1, time.hourPicker.getValue());
        time.hourPicker.setValue(13);
        time.minutePicker.setValue(5);
        // 13:05 is 13 * 3600000 + 5 * 60000 = 47100000, sent as 4.71E7.
        press(time, DialogInterface.BUTTON_POSITIVE);
        // Past the max (12:00) the value is held at the max.
        time = (SpinnerTimeDialog) chooser(page, 12, 3600000, 0, 43200000, 1000);
        time.hourPicker.setValue(13);
        // 13:00 would be 46800000, over the 43200000 maximum, so 4.32E7 is sent.
        press(time, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("sdtc(4.71E7)", "sdtc(4.32E7)"), Engine.calls);
    }

    @Test
    public void monthSendsMonthsSince1970AcrossTheYearBoundary() throws Exception {
        PuffinPage page = open();
        // Type 11 counts months from January 1970, so -1 shows as December 1969, with month 11 on
        // a 0-based picker.
        MonthDialog month = (MonthDialog) chooser(page, 11, -1, -1000, 1000, 1);
        assertEquals(1969, month.yearPicker.getValue());
        assertEquals(11, month.monthPicker.getValue());
        press(month, DialogInterface.BUTTON_POSITIVE);
        // 647 months is December 2023; moving to January 2024 gives 54 * 12 = 648.
        month = (MonthDialog) chooser(page, 11, 647, -1000, 1000, 1);
        month.yearPicker.setValue(2024);
        month.monthPicker.setValue(0);
        press(month, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("sdtc(-1.0)", "sdtc(648.0)"), Engine.calls);
    }

    @Test
    public void weekSendsTheMondayOfTheIsoWeek() throws Exception {
        PuffinPage page = open();
        // Friday 2021-01-01 lies in ISO week 53 of 2020, which starts on Monday 2020-12-28.
        WeekDialog week = (WeekDialog) chooser(page, 13, 1609459200000.0, NO_MIN, NO_MAX, 1);
        // The ISO week-based year is 2020, not the calendar year 2021.
        assertEquals(2020, week.yearPicker.getValue());
        assertEquals(53, week.weekPicker.getValue());
        press(week, DialogInterface.BUTTON_POSITIVE);
        // 2021 has 52 weeks: week 53 rolls into week 1 of 2022, Monday 2022-01-03.
        week = (WeekDialog) chooser(page, 13, 1609459200000.0, NO_MIN, NO_MAX, 1);
        week.yearPicker.setValue(2021);
        press(week, DialogInterface.BUTTON_POSITIVE);
        // Both values are the Mondays named above, at midnight UTC in milliseconds.
        assertEquals(Arrays.asList("sdtc(" + 1609113600000.0 + ")", "sdtc(" + 1641168000000.0 + ")"), Engine.calls);
    }
}
