package androidx.savedstate;

import android.annotation.SuppressLint;
import android.os.Bundle;

import unnamed.IterationSafeMap;
import unnamed.SavedStateOwner;

@SuppressLint("RestrictedApi")
public final class SavedStateRegistry {
    public Bundle restoredState;
    public boolean restored;
    public boolean allowingSavingState;
    public IterationSafeMap<String, SavedStateProvider> components = new IterationSafeMap<>();

    /**
     * Restored state can only be read after the registry was restored, which sets restored; each
     * key can be consumed once, since its entry is removed after reading.
     */
    public final Bundle consumeRestoredStateForKey(String key) {
        if (!restored) {
            throw new IllegalStateException("You can consumeRestoredStateForKey "
                    + "only after super.onCreate of corresponding component");
        }

        if (restoredState != null) {
            Bundle result = restoredState.getBundle(key);
            restoredState.remove(key);
            // Dropping the emptied bundle makes later calls return null directly.
            if (restoredState.isEmpty()) {
                restoredState = null;
            }
            return result;
        }
        return null;

    }

    public interface SavedStateProvider {
        Bundle saveState();
    }

    /**
     * An interface for implementing attaching functionality
     */
    public interface AutoRecreated {

        /**
         * @param owner the owner being attached
         */
        void onRecreated(SavedStateOwner owner);
    }
}
