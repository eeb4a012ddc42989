package unnamed;

public final class SubscribeForwarder implements Observable2.OnSubscribe {
    public final Observable2 source;
    public final Scheduler scheduler;

    @Override
    public final void accept(Object observer) {
        Observer2 observer2 = (Observer2) observer;
        Scheduler.Worker worker = this.scheduler.createWorker();
        observer2.setWorker(worker);
        worker.schedule(new SubscribeTask(this, observer2, worker));
    }
    public SubscribeForwarder(Observable2 source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }
}
