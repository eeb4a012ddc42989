/*
 * Turns the outcome of an OkHttp call into a single URLFetcher.deliverResult call. On failure it
 * delivers status 0, the exception message, whether the failure was a socket timeout, and empty
 * data. On a response it first copies every header into the fetcher's responseHeaders array, then
 * decodes the body as text and delivers the status code, a status message and that text.
 */
package com.fenvoro.lemonade;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okio.BufferedSource;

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
    public void onFailure(Call call, IOException e) {
        URLFetcher.deliverResult(fetcher, 0, e.getMessage(),
                e instanceof SocketTimeoutException, "");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Read response headers
        Headers headers = response.headers();
        // One entry per header line, in order.
        fetcher.responseHeaders = new URLFetcher.HttpHeader[headers.size()];
        // Headers are stored before the body is read, so they stay on the fetcher even if reading
        // then fails.
        for (int i = 0; i < fetcher.responseHeaders.length; i++) {
            fetcher.responseHeaders[i] = fetcher.new HttpHeader(headers.name(i), headers.value(i));
        }
        // Read response
        int code = response.code();
        // 2xx codes get an empty message; any other code, such as 404, carries the server's reason
        // phrase.
        String statusMessage = code >= 200 && code < 300 ? "" : response.message();
        ResponseBody body = response.body();
        BufferedSource source = body.source();
        String responseData;
        try {
            // UTF-8 unless Content-Type names a charset; a charset name that cannot be parsed
            // throws IllegalArgumentException, which is dropped so UTF-8 stays.
            Charset charset = Util.UTF_8;
            MediaType contentType = body.contentType();
            if (contentType != null) {
                try {
                    Charset contentCharset = contentType.charset();
                    if (contentCharset != null) {
                        charset = contentCharset;
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
            // bomAwareCharset lets a byte order mark at the start of the body override the chosen
            // charset.
            responseData = source.readString(Util.bomAwareCharset(source, charset));
        } catch (IOException e) {
            // A body that can't be read ends the fetch as a failure would.
            onFailure(call, e);
            return;
        } finally {
            // The source is closed whether or not reading succeeds.
            Util.closeQuietly(source);
        }
        // Reached only after a full read, so the timeout flag is false here.
        URLFetcher.deliverResult(fetcher, code, statusMessage, false, responseData);
    }
}
