/*
 * Runnable whose kind picks what happens to target. Kind 0 treats it as a ConnectListener, and any
 * other kind as a ConnectionHolder whose callback receives a failure result.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

public final class ConnectionFailureTask implements Runnable {
  public final int kind;
  public final Object target;

  @Override
  public final void run() {

    // kind 0 calls onConnectRequested; any other kind reports a ConnectionResult with
    // SIGN_IN_REQUIRED to the holder's callback.
    switch (kind) {
      case 0:
        {
          ((ConnectListener) target).onConnectRequested();
          break;
        }
      default:
        ConnectionObserver callback = ((ConnectionHolder)target).callback;
        ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
        ((FailureListener) callback).onFailure(result);
        break;
    }

  }


  /**
   * target is declared as ErrorCallback, but run casts it to ConnectListener or ConnectionHolder.
   * The object passed must therefore also be the type that matches kind.
   */
  public ConnectionFailureTask(int kind, ErrorCallback target) {
    this.kind = kind;
    this.target = target;
  }
}
