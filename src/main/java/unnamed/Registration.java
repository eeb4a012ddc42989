/*
 * Pairs a subscriber object with one of its SubscriberMethods. Two registrations are equal when
 * they hold the same subscriber instance and equal methods. active starts true and is volatile, so
 * a change to it is visible across threads.
 */
package unnamed;

import org.greenrobot.eventbus.SubscriberMethod;

public final class Registration {
  public final Object subscriber;
  public final SubscriberMethod subscriberMethod;
  public volatile boolean active;

  public Registration(Object subscriber, SubscriberMethod subscriberMethod) {
    super();
    this.subscriber = subscriber;
    this.subscriberMethod = subscriberMethod;
    this.active = true;
  }

  @Override
  public final boolean equals(Object that) {
    boolean flag = false;
    if (that instanceof Registration) {
        Registration other = (Registration) that;
        // subscriber matches by identity and subscriberMethod by equals.
        if (this.subscriber == other.subscriber && this.subscriberMethod.equals(other.subscriberMethod)) {
            flag = true;
        }

        return flag;
      }

    return false;
  }

  @Override
  public final int hashCode() {
    // Subscribers that are the same instance give the same hashCode, so equal registrations also
    // hash alike.
    return this.subscriber.hashCode() + this.subscriberMethod.hashCode();
  }
}
