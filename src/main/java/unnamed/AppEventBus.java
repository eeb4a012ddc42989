/*
 * Keeps one greenrobot EventBus per key in a static map and creates each bus on first request
 * under the class lock. Every caller with the same Context therefore shares one bus. This class
 * never removes map entries, so each key stays referenced.
 */
package unnamed;

import android.content.Context;

import androidx.collection.ArrayMap;

import org.greenrobot.eventbus.EventBus;

/**
 * The per-context event bus: one greenrobot EventBus for each Context (null is a context too).
 * Subscribers are objects with org.greenrobot.eventbus.Subscribe methods.
 */
public final class AppEventBus {
    public static final ArrayMap<Object, AppEventBus> instances = new ArrayMap<>();

    /**
     * With both flags off, posting an event that has no subscriber neither logs a message nor
     * posts a NoSubscriberEvent.
     */
    private final EventBus bus = EventBus.builder().logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false).build();

    public static AppEventBus getInstance(Context context) {
        synchronized (AppEventBus.class) {
            AppEventBus eventBus = instances.get(context);
            if (eventBus == null) {
                eventBus = new AppEventBus();
                instances.put(context, eventBus);
            }
            return eventBus;
        }
    }

    public void post(Object event) {
        bus.post(event);
    }

    public void register(Object subscriber) {
        // Checking first makes a repeated register a no-op, since greenrobot throws when the same
        // subscriber registers twice.
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }
}
