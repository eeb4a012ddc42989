/*
 * Saves the crash view's report-issue checkbox state to default shared preferences on each click,
 * so later crash views start with it.
 */
package com.fenvoro.lemonade;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

public final class ReportIssueClickListener implements View.OnClickListener {

    public final PageCrashView view;

    public ReportIssueClickListener(PageCrashView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                view.context).edit();
        editor.putBoolean(PageCrashView.KEY_PAGE_CRASH_REPORT_ISSUE,
                view.reportIssueBox.isChecked());
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();

    }
}
