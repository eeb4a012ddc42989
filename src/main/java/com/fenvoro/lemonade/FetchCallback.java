package com.fenvoro.lemonade;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import unnamed.BufferedSource;
import unnamed.Callback;
import unnamed.Headers;
import unnamed.MediaType;
import unnamed.Response;
import unnamed.ResponseBody;
import unnamed.Util;

/**
 * The callback for {@link URLFetcher}.
 */
public final class FetchCallback implements Callback {

    public final URLFetcher fetcher;

    /**
     * Constructs a {@link FetchCallback}.
     */
    public FetchCallback(URLFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void onFailure(IOException e) {
        // A failure is reported with status 0 and empty data; the timeout flag is true only for a
        // socket timeout.
        URLFetcher.deliverResult(fetcher, 0, e.getMessage(),
                e instanceof SocketTimeoutException, "");
    }

    @Override
    public void onResponse(Response response) {
        // Read response headers
        Headers headers = response.headers;
        // Headers are stored as flat name/value pairs, so 6 entries give 3 headers.
        fetcher.responseHeaders = new URLFetcher.HttpHeader[headers.namesAndValues.length / 2];
        for (int i = 0; i < fetcher.responseHeaders.length; i++) {
            fetcher.responseHeaders[i] = fetcher.new HttpHeader(headers.name(i), headers.value(i));
        }
        // Read response
        int code = response.code;
        // The status message is dropped for any 2xx code and kept otherwise, e.g. for 404.
        String statusMessage = code >= 200 && code < 300 ? "" : response.message;
        ResponseBody body = response.body;
        BufferedSource source = body.source();
        String responseData;
        try {
            Charset charset = Util.DEFAULT_CHARSET;
            MediaType contentType = body.contentType();
            if (contentType != null) {
                try {
                    String charsetName = contentType.charset;
                    if (charsetName != null) {
                        // An unknown or malformed charset name is ignored and the default charset
                        // is kept.
                        charset = Charset.forName(charsetName);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
            // A byte order mark in the body overrides the declared or default charset.
            responseData = source.readString(Util.bomAwareCharset(source, charset));
        } finally {
            // The source is closed even if reading throws; a read failure then propagates instead
            // of delivering a result.
            Util.closeQuietly(source);
        }
        String host = response.request.url.host;
        URLFetcher.deliverResult(fetcher, code, statusMessage, false, responseData);
    }
}
