package com.fenvoro.lemonade;

public final class AutofillHideTask implements Runnable {

  public final PuffinPage.AutofillHelper task;

  public AutofillHideTask(PuffinPage.AutofillHelper task) {
    this.task = task;
  }

  /**
   * Hides the native autofill popup first, then removes its view from the bridge.
   */
  @Override
  public final void run() {
    PuffinPage.AutofillHelper task1 = task;
    task1.page.nativeAutofillPopupHide();
    task1.viewDelegate.removeView(task1.anchorView);
  }
}
