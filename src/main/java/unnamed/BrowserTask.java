/*
 * Runnable that dispatches on kind. Kind 1 calls onPause on each lifecycle listener of a
 * BrowserClient target, and any other kind refreshes a SingleTabActivity's connection state.
 */
package unnamed;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.singletab.SingleTabActivity;

public final class BrowserTask implements Runnable {

  /**
   * Fixes how run casts target, so target must be of the type this kind expects.
   */
  public final int kind;
  public final Object target;

  @Override
  public final void run() {
    switch (kind) {
      default:
        SingleTabActivity.refreshConnectionState((SingleTabActivity) target);
        break;
      case 1:

        for (BrowserClient.LifecycleListener listener: ((BrowserClient)target).lifecycleListeners) {
          listener.onPause();
        }

        break;
    }
  }

  public BrowserTask(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }
}
