/*
 * Runnable that hides the page's native autofill popup and then detaches the helper's anchor view
 * from its view delegate.
 */
package com.fenvoro.lemonade;

public final class AutofillHideTask implements Runnable {

  public final PuffinPage.AutofillHelper helper;

  public AutofillHideTask(PuffinPage.AutofillHelper helper) {
    this.helper = helper;
  }

  @Override
  public final void run() {
    helper.page.nativeAutofillPopupHide();
    helper.viewDelegate.removeView(helper.anchorView);
  }
}
