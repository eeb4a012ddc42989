// Stands in for Chromium's org.chromium.base.TraceEvent.
package org.chromium.base;

import android.os.Trace;

/** Marks traced sections in the system trace. */
public class TraceEvent {
    /** Opens a section named name; arg (may be null) is appended to the section name. */
    public static void begin(String name, String arg) {
        Trace.beginSection(arg == null ? name : name + " " + arg);
    }

    public static void end(String name) {
        Trace.endSection();
    }
}
