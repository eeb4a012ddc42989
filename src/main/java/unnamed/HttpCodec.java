/*
 * Declares the operations of one HTTP exchange: writing the request headers and body, flushing and
 * finishing the request, reading the response headers, opening the response body, and cancelling.
 */
package unnamed;

import java.net.ProtocolException;
import java.io.IOException;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public interface HttpCodec {
    public Response.Builder readResponseHeaders(boolean expectContinue)
            throws ProtocolException, StreamResetException;

    public FrameSink createRequestBody(Request request, long contentLength);

    public void writeRequestHeaders(Request request)
            throws IOException;

    public void finishRequest();

    public void flushRequest();

    public void cancel();

    public ResponseBody openResponseBody(Response response);
}
