/*
 * Java handle on a native download proxy: the constructor creates the native instance and then
 * sets its fallback server, and the other methods forward to it.
 */
package com.fenvoro.lemonade.download;

public class DownloadProxy {
    // Managed by native code.
    private long mNativeClass = 0;

    private native void nativeNewInstance();

    private native void nativeSetFallbackServerHost(String ip, int port);

    private native void nativeShutdown();

    private native String nativeBuildRequestToProxyWithUrl(String url, boolean preferOverHls);

    public DownloadProxy(String fallbackServerIp, int fallbackServerPort) {
        nativeNewInstance();
        nativeSetFallbackServerHost(fallbackServerIp, fallbackServerPort);
    }

    public final void shutdown() {
        nativeShutdown();
    }

    public final String buildProxyUrl(String url) {
        // Always passes false for preferOverHls.
        return nativeBuildRequestToProxyWithUrl(url, false);
    }
}
