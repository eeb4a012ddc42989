package unnamed;

import androidx.lifecycle.LifecycleRegistry;
import androidx.savedstate.SavedStateRegistry;

/**
 * Stands in for androidx.savedstate's SavedStateRegistryOwner as the copied androidx/savedstate
 * files use it: a component with a lifecycle and a saved-state registry.
 */
public interface SavedStateOwner {
    LifecycleRegistry getLifecycleRegistry();

    SavedStateRegistry getSavedStateRegistry();
}
