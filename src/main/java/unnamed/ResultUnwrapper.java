package unnamed;

import rx.plugins.RxJavaPlugins;

public final class ResultUnwrapper implements FunctionMapper<Observable2.OnSubscribe, Observable2.OnSubscribe> {
    @Override
    public final Observable2.OnSubscribe apply(Observable2.OnSubscribe onSubscribe) {
        RxJavaPlugins.getInstance().getObservableExecutionHook();
        return onSubscribe;
    }
}
