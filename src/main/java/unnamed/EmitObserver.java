package unnamed;

public final class EmitObserver implements Observable.OnEmitListener {
    public final Callbacks consumer;

    @Override
    public final void onEmit(Object o) {
        Producer producer = (Producer) o;
        Subscriber subscriber = new Subscriber(producer);

        producer.subscribe(subscriber);

        consumer.accept(subscriber);
    }

    public EmitObserver(final Callbacks consumer) {
        this.consumer = consumer;
    }
}
