package androidx.savedstate;

import android.annotation.SuppressLint;
import android.os.Bundle;

import unnamed.IterationSafeMap;
import unnamed.SavedStateOwner;

@SuppressLint("RestrictedApi")
public final class SavedStateRegistry {
    public Bundle b;
    public boolean c;
    public boolean allowingSavingState;
    public IterationSafeMap<String, b> a = new IterationSafeMap<>();

    /**
     * Restored state can only be read after the registry was restored, which sets c; each key can
     * be consumed once, since its entry is removed after reading.
     */
    public final Bundle consumeRestoredStateForKey(String key) {
        if (!c) {
            throw new IllegalStateException("You can consumeRestoredStateForKey "
                    + "only after super.onCreate of corresponding component");
        }

        if (b != null) {
            Bundle result = b.getBundle(key);
            b.remove(key);
            // Dropping the emptied bundle makes later calls return null directly.
            if (b.isEmpty()) {
                b = null;
            }
            return result;
        }
        return null;

    }

    public interface b {
        Bundle a();
    }

    /**
     * An interface for implementing attaching functionality
     */
    public interface a {

        /**
         * @param owner the owner being attached
         */
        void a(SavedStateOwner owner);
    }
}
