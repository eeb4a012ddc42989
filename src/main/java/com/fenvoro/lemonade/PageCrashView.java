/*
 * Crash panel inflated from the page_crash layout, with a message, a report-issue checkbox, and
 * continue and close buttons. The checkbox starts from default shared preferences under
 * KEY_PAGE_CRASH_REPORT_ISSUE and is checked when no value is stored. Its click listener writes
 * the value back. Both button listeners cast listener to PuffinPage, so the listener passed in
 * must be one.
 */
package com.fenvoro.lemonade;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvoro.puffinChatGPT.R;

import unnamed.TextHelpers;

public final class PageCrashView extends FrameLayout {

  /**
   * Preference key shared with ReportIssueClickListener, which saves the checkbox state under it.
   */
  public static final String KEY_PAGE_CRASH_REPORT_ISSUE = "PAGE_CRASH_REPORT_ISSUE";

  public Context context;

  public TextView message;

  public CheckBox reportIssueBox;
  public Button closeButton;
  public Button continueButton;

  public PageCrashListener listener;

  public PageCrashView(
      Activity activity,
      int messageId,
      PageCrashListener listener) {

    super(activity);

    this.context = activity;
    this.listener = listener;

    LayoutInflater.from(context).inflate(R.layout.page_crash, this);
    message = findViewById(R.id.msg);
    reportIssueBox = findViewById(R.id.checkbox_report_issue);
    continueButton = findViewById(R.id.btn_continue);
    closeButton = findViewById(R.id.btn_close);

    message.setText(TextHelpers.crashMessageRes(messageId));

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
        activity);
    boolean reportIssue = prefs.getBoolean(KEY_PAGE_CRASH_REPORT_ISSUE, true);
    reportIssueBox.setChecked(reportIssue);
    continueButton.setOnClickListener(new ContinueClickListener(this));
    closeButton.setOnClickListener(new CloseClickListener(this));
    reportIssueBox.setOnClickListener(new ReportIssueClickListener(this));
  }

  /**
   * Declares no methods; the click listeners cast it to PuffinPage before use.
   */
  public interface PageCrashListener {
  }
}
