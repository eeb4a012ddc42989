/*
 * Decides once, at class load, whether the Android main looper can be reached. If it can, the
 * class builds AndroidComponentsImpl through its public no-argument constructor and stores it in
 * instance; otherwise instance stays null.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

import org.greenrobot.eventbus.MainThreadSupport;


public abstract class ComponentsHolder {
    public static final ComponentsHolder instance;
    public final ProxyAuthenticator backgroundPoster;
    public final MainThreadSupport mainPoster;

    static {
        boolean hasLooper;
        try {
            // Looked up reflectively so the check also runs where Android classes are missing
            hasLooper = Class.forName("android.os.Looper").getDeclaredMethod("getMainLooper").invoke(null) != null;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            hasLooper = false;
        }
        // A failure to construct the implementation also leaves instance null, so callers must
        // check it before use.
        ComponentsHolder components = null;
        if (hasLooper) {
            try {
                components = (ComponentsHolder) AndroidComponentsImpl.class.getConstructor().newInstance();
            } catch (Throwable e) {
                // Ignore
            }
        }
        instance = components;
    }

    /**
     * Subclasses supply both posters, which are stored as given.
     */
    public ComponentsHolder(ErrorReporter mainThreadSupport, ProxyAuthenticator backgroundPoster) {
        this.mainPoster = mainThreadSupport;
        this.backgroundPoster = backgroundPoster;
    }
}
