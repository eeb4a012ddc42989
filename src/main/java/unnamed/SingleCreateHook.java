/*
 * Creation hook that returns the OnSubscribe unchanged. It only queries RxJavaPlugins for the
 * execution hook and discards the result.
 */
package unnamed;

import rx.functions.Func1;
import rx.plugins.RxJavaPlugins;

public final class SingleCreateHook implements Func1<Single.OnSubscribe, Single.OnSubscribe> {
    @Override
    public final Single.OnSubscribe call(Single.OnSubscribe onSubscribe) {
        RxJavaPlugins.getInstance().getObservableExecutionHook();
        return onSubscribe;
    }
}
