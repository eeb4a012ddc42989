/*
 * Declares two native-callable static checks that both return false, and one native method,
 * nativeOR, whose body lives in native code.
 */
package com.fenvoro.lemonade;

import org.chromium.base.annotations.CalledByNative;

public class CIVGPL {
    @CalledByNative
    private static boolean is() {
        return false;
    }

    @CalledByNative
    private static boolean v(long originUid, long inspectionTimeout) {
        return false;
    }

    private static native void nativeOR(
            long originUid, int canUseLemonBridge, String pageCookie, String siteCookie, String expiryCookie, String certThumbprint);
}
