/*
 * Acts once per owner: on its first lifecycle event it removes itself as an observer, so a later
 * recreation needs a new Recreator, and any first event other than ON_CREATE fails with an
 * AssertionError.
 */
package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import unnamed.SavedStateOwner;

/**
 * Stands in for androidx.savedstate's Recreator: when the owner is created again, it re-creates
 * the components (SavedStateRegistry.AutoRecreated) named in its restored state and attaches them.
 */
public final class Recreator implements GenericLifecycleObserver {
    public final SavedStateOwner owner;

    public Recreator(SavedStateOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event != Lifecycle.Event.ON_CREATE) {
            throw new AssertionError("Next event must be ON_CREATE");
        }
        source.getLifecycle().removeObserver(this);
        Bundle bundle = owner.getSavedStateRegistry().consumeRestoredStateForKey("androidx.savedstate.Restarter");
        if (bundle == null) {
            return;
        }
        ArrayList<String> classes = bundle.getStringArrayList("classes_to_restore");
        if (classes == null) {
            throw new IllegalStateException("Bundle with restored state for the component "
                    + "\"androidx.savedstate.Restarter\" must contain list of strings by the key \"classes_to_restore\"");
        }
        for (String className : classes) {
            try {
                Constructor<? extends SavedStateRegistry.AutoRecreated> constructor = Class.forName(className, false,
                        Recreator.class.getClassLoader()).asSubclass(SavedStateRegistry.AutoRecreated.class).getDeclaredConstructor();
                constructor.setAccessible(true);
                constructor.newInstance().onRecreated(owner);
            } catch (Exception e) {
                throw new RuntimeException("Failed to re-create " + className, e);
            }
        }
    }
}
