/*
 * Callback pair that reports either an integer error code or completion.
 */
package unnamed;

public interface ErrorCallback {
    void onError(int error);

    void onFinished();
}
