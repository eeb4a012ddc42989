package unnamed;

import com.fenvoro.lemonade.LemonUtilities;

/**
 * Posted on the app's event bus when the subscription state changes; also carries the running
 * build's version code.
 */
public final class BuildInfo {
    /**
     * Read once, when the class is first loaded, and fixed after that.
     */
    public static final int versionCode = LemonUtilities.getVersionCode();
}
