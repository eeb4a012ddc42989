package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;
import com.google.android.gms.common.internal.Preconditions;

public final class SignInPrefs {
    public static final ReentrantLock instanceLock = new ReentrantLock();
    /**
     * Created at most once, guarded by instanceLock.
     */
    @GuardedBy("sLk")
    public static SignInPrefs instance;
    public final ReentrantLock lock = new ReentrantLock();
    @GuardedBy("mLk")
    public final SharedPreferences preferences;

    public SignInPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.preferences = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    public final String getString(String str) {
        this.lock.lock();
        try {
            // Returns null when the key is absent.
            return this.preferences.getString(str, null);
        } finally {
            this.lock.unlock();
        }
    }

    public static SignInPrefs getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            // Only the first context is used. Later calls return the same instance.
            if (instance == null) {
                // Keeps the application context so the singleton does not hold an activity.
                instance = new SignInPrefs(context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }
}
