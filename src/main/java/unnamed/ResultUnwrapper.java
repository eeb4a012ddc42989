package unnamed;

import rx.plugins.RxJavaPlugins;

public final class ResultUnwrapper implements FunctionMapper<Single.OnSubscribe, Single.OnSubscribe> {
    @Override
    public final Single.OnSubscribe apply(Single.OnSubscribe onSubscribe) {
        RxJavaPlugins.getInstance().getObservableExecutionHook();
        return onSubscribe;
    }
}
