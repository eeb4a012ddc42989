package unnamed;

public final class CompletionTask implements Task {
    public final Completion callback;
    public final Item item;
    public final TaskOwner owner;

    @Override
    public final void run() {
        try {
            this.owner.dispatcher.dispatchNext(this.item);
        } finally {
            // complete() runs even if dispatchNext throws, so the callback is always signaled.
            this.callback.complete();
        }
    }

    public CompletionTask(TaskOwner owner, Item item, Completion callback) {
        this.owner = owner;
        this.item = item;
        this.callback = callback;
    }
}
