package unnamed;

import android.content.Context;

import androidx.collection.ArrayMap;

import org.greenrobot.eventbus.EventBus;

/**
 * The per-context event bus: one greenrobot EventBus for each Context (null is a context too).
 * Subscribers are objects with org.greenrobot.eventbus.Subscribe methods.
 */
public final class AppSettings {
    public static final ArrayMap<Object, AppSettings> instances = new ArrayMap<>();

    private final EventBus bus = EventBus.builder().logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false).build();

    public static AppSettings getInstance(Context context) {
        synchronized (AppSettings.class) {
            AppSettings settings = instances.get(context);
            if (settings == null) {
                settings = new AppSettings();
                instances.put(context, settings);
            }
            return settings;
        }
    }

    public void post(Object event) {
        bus.post(event);
    }

    public void register(Object subscriber) {
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }
}
