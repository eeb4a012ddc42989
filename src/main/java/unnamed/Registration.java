package unnamed;

import org.greenrobot.eventbus.SubscriberMethod;

public final class Registration {
  public final Object value;
  public final SubscriberMethod owner;
  /**
   * Starts true; volatile, so a change made on one thread is seen by others without locking.
   */
  public volatile boolean active;

  public Registration(Object value, SubscriberMethod owner) {
    super();
    this.value = value;
    this.owner = owner;
    this.active = true;
  }

  @Override
  public final boolean equals(Object that) {
    boolean flag = false;
    if (that instanceof Registration) {
        Registration other = (Registration) that;
        // value matches by identity and owner by equals.
        if (this.value == other.value && this.owner.equals(other.owner)) {
            flag = true;
        }

        return flag;
      }

    return false;
  }

  @Override
  public final int hashCode() {
    return this.value.hashCode() + this.owner.hashCode();
  }
}
