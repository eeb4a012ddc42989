package androidx.savedstate;

import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Stands in for androidx.savedstate's SavedStateRegistry$1 (the registry's anonymous lifecycle
 * observer): saving state is allowed from the owner's ON_START until its ON_STOP.
 */
public final class SavingAllowedObserver implements GenericLifecycleObserver {
    public final SavedStateRegistry registry;

    public SavingAllowedObserver(SavedStateRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            registry.allowingSavingState = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            registry.allowingSavingState = false;
        }
    }
}
