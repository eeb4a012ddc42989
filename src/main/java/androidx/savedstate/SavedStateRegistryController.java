/*
 * Wires a SavedStateRegistry to its owner's lifecycle so that keyed state bundles can be restored
 * at creation and saved again later. The controller creates the registry. performRestore must run
 * first, while the owner is still being initialized. It loads the stored bundle and marks the
 * registry as restored, which is what allows consumeRestoredStateForKey to work. performSave then
 * writes every entry into one nested bundle under the same key that restore reads.
 */
package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import java.util.Map;

import unnamed.IterationSafeMap;
import unnamed.SavedStateOwner;

public final class SavedStateRegistryController {

    public final SavedStateOwner owner;
    public final SavedStateRegistry registry;

    public SavedStateRegistryController(SavedStateOwner owner) {
        this.owner = owner;
        this.registry = new SavedStateRegistry();
    }


    /**
     * Runs at most once per registry, because a second call finds restored already set and throws.
     */
    public final void performRestore(Bundle savedState) {
        LifecycleRegistry lifecycle = owner.getLifecycleRegistry();
        if (!(lifecycle.getCurrentState() == Lifecycle.State.INITIALIZED)) {
            throw new IllegalStateException("Restarter must be created only during "
                    + "owner's initialization stage");
        }
        lifecycle.addObserver(new Recreator(owner));
        if (registry.restored) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        // With no saved state, restoredState stays null, so every consume call returns null.
        if (savedState != null) {
            registry.restoredState = savedState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
        }
        lifecycle.addObserver(new SavingAllowedObserver(registry));
        registry.restored = true;
    }


    public final void performSave(Bundle outBundle) {
        // Entries that were restored but never consumed are copied first, so they survive another
        // save. A provider that uses the same key then overwrites them.
        Bundle components = new Bundle();
        Bundle restored = registry.restoredState;
        if (restored != null) {
            components.putAll(restored);
        }
        IterationSafeMap providers = registry.components;
        // register the iterator with the map so it stays valid while entries change
        IterationSafeMap.EntryIterator iterator = providers.new EntryIterator();
        providers.iterators.put(iterator, Boolean.FALSE);
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            components.putBundle((String) entry.getKey(), ((SavedStateRegistry.SavedStateProvider) entry.getValue()).saveState());
        }
        outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", components);
    }
}
