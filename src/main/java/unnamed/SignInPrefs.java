/*
 * Process-wide holder of the sign-in shared preferences file. getInstance creates it lazily under
 * a static lock, and getString reads from it under a lock held by the instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;
import com.google.android.gms.common.internal.Preconditions;

public final class SignInPrefs {
    public static final ReentrantLock instanceLock = new ReentrantLock();
    @GuardedBy("instanceLock")
    public static SignInPrefs instance;
    public final ReentrantLock lock = new ReentrantLock();
    @GuardedBy("lock")
    public final SharedPreferences preferences;

    public SignInPrefs(Context context) {
        this.preferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public final String getString(String key) {
        this.lock.lock();
        try {
            // A key that is not stored returns null.
            return this.preferences.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }

    public static SignInPrefs getInstance(Context context) {
        // A null context is rejected before the static lock is taken.
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                // The application context is kept rather than the caller's, so the singleton does
                // not hold a short-lived context; only the first caller's context is used.
                instance = new SignInPrefs(context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }
}
