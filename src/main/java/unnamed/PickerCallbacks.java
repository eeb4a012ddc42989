package unnamed;

/**
 * Result callbacks of the spinner pickers (month, week).
 */
public final class PickerCallbacks {
    /**
     * Both pickers share this callback, so the second value's meaning depends on which picker
     * called.
     */
    public interface Callback {
        /**
         * month is zero-based for the month picker; for the week picker it is the ISO week.
         */
        void onValueSet(int year, int monthOrWeek);
    }
}
