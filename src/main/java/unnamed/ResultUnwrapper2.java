package unnamed;

public final class ResultUnwrapper2 implements FunctionMapper<Dispatcher.Entry, Dispatcher.Entry> {
    @Override
    public final Dispatcher.Entry apply(Dispatcher.Entry entry) {
        Diagnostics.INSTANCE.getMonitor();
        return entry;
    }
}
