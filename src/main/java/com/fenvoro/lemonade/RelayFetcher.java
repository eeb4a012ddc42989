/*
 * Runs one HTTP fetch in native code and hands the response to a Java callback. The constructor
 * starts the request, and the engine later calls onComplete with the status, a task id, the
 * headers as two parallel arrays and the body.
 */
package com.fenvoro.lemonade;

import org.chromium.base.annotations.CalledByNative;

import androidx.collection.ArrayMap;

public class RelayFetcher {

    public interface Callback {
        void onComplete(int responseCode, int taskId, ArrayMap<String, String> headers, String body);
    }

    private final Callback callback;

    /**
     * Starts the fetch in the engine; the result comes back through onComplete on the callback.
     */
    public RelayFetcher(String url, String userAgent, String postBody, String contentType, String initialReferrer, Callback callback) {
        this.callback = callback;
        nativeInit(url, userAgent, postBody, contentType, initialReferrer);
    }

    @CalledByNative
    private void onComplete(int responseCode, int taskId, String[] headerNames, String[] headerValues, String body) {
        // Names and values are paired by index; a repeated header name keeps only its last value.
        ArrayMap<String, String> headers = new ArrayMap<>(headerNames.length);
        for (int i = 0; i < headerNames.length; i++) {
            headers.put(headerNames[i], headerValues[i]);
        }
        callback.onComplete(responseCode, taskId, headers, body);
    }

    private native long nativeInit(String url, String userAgent, String postBody, String contentType, String initialReferrer);
}
