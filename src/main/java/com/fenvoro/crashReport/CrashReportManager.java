package com.fenvoro.crashReport;

import android.app.Activity;

import java.io.File;

import unnamed.CrashHandler;

/**
 * Owns the crash reporter: the handler that writes reports into the app's files dir, and the
 * check at start for reports a crashed earlier run left behind.
 */
public final class CrashReportManager {
    public final CrashHandler crashHandler = new CrashHandler();

    /** Reports found by the last checkNativeCrashes, oldest first. */
    public File[] pendingReports = new File[0];

    /**
     * INSTANCE is built on first use of Holder, and class initialization guarantees that happens
     * once.
     */
    public static final class Holder {
        public static final CrashReportManager INSTANCE = new CrashReportManager();
    }

    /**
     * Replaces pendingReports outright; results of any earlier check are dropped.
     */
    public final void checkNativeCrashes(Activity activity) {
        pendingReports = CrashHandler.listReports(activity);
    }
}
