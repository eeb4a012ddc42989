package com.fenvoro.lemonade;

import org.chromium.base.annotations.CalledByNative;

import unnamed.StringMap;
import androidx.collection.ArrayMap;

public class RelayFetcher {

    @CalledByNative
    private void onComplete(int responseCode, int taskId, String[] headerNames, String[] headerValues, String body) {
        // headerNames and headerValues are paired by index; headerValues must be at least as long.
        StringMap headers = new ArrayMap<>(headerNames.length);
        for (int i = 0; i < headerNames.length; i++) {
            headers.put(headerNames[i], headerValues[i]);
        }
        throw null;
    }

    private native long nativeInit(String url, String userAgent, String postBody, String contentType, String initialReferrer);
}
