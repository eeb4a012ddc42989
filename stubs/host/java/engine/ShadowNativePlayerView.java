// Stand-in for the native engine's live-stream converter (see Engine): answers NativePlayerView's
// natives. A seek request is the base URL with a media fragment at the position (#t=seconds); with
// no converter here, the live-stream request is that URL itself.
package engine;

import com.fenvoro.lemonade.NativePlayerView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(value = NativePlayerView.class, isInAndroidSdk = false)
public class ShadowNativePlayerView extends ShadowViewGroup {
    @Implementation
    protected String nativeBuildRequestToSeekStreamWithUrl(String baseUrl, int positionMs) {
        Engine.record("nativeBuildRequestToSeekStreamWithUrl", baseUrl, positionMs);
        int fragment = baseUrl.indexOf('#');
        return (fragment < 0 ? baseUrl : baseUrl.substring(0, fragment)) + "#t=" + positionMs / 1000.0;
    }

    @Implementation
    protected void nativeStopLiveStreamConverter() {
        Engine.record("nativeStopLiveStreamConverter");
    }

    @Implementation
    protected String nativeBuildRequestToLiveStreamWithUrl(String seekUrl) {
        Engine.record("nativeBuildRequestToLiveStreamWithUrl", seekUrl);
        return seekUrl;
    }
}
