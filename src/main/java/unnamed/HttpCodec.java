package unnamed;

import java.net.ProtocolException;

/**
 * Reads and writes one HTTP exchange. cancel may be called to abort it, and reading response
 * headers can fail with a stream reset.
 */
public interface HttpCodec {
    public HttpResponse.Builder readResponseHeaders(boolean expectContinue)
            throws ProtocolException, StreamResetException;

    public FrameSink createRequestBody(HttpRequest request, long contentLength);

    public void writeRequestHeaders(HttpRequest request)
            throws RequestException;

    public void finishRequest();

    public void flushRequest();

    public void cancel();

    public HttpResponseBody openResponseBody(HttpResponse response);
}
