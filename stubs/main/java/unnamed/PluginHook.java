package unnamed;

/**
 * Stands in for the RxJava plugin hook whose default instance LazyInstanceHolder installs (an
 * R8-renamed class no served package has under this name).
 */
public class PluginHook {
    public static final PluginHook DEFAULT = new PluginHook();
}
