package unnamed;

/**
 * Stands in for EventBus's org.greenrobot.eventbus.android.AndroidComponentsImpl (R8-renamed) as
 * ComponentsHolder uses it: the Android components, built with the main-looper thread support
 * (ErrorReporter) and the second component the holder keeps.
 */
public class AndroidComponentsImpl extends ComponentsHolder {
    public AndroidComponentsImpl() {
        super(new ErrorReporter(), new ProxyAuthenticator());
    }
}
