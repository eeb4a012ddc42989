package unnamed;

public final class DeliverRunnable implements Runnable {
    public final ValueDeliverer owner;
    public final Object value;

    @Override
    public final void run() {
        // The value is captured so delivery can run later on whatever thread executes this.
        this.owner.subscriber.deliver(this.value);
    }

    public DeliverRunnable(ValueDeliverer owner, Object value) {
        this.owner = owner;
        this.value = value;
    }
}
