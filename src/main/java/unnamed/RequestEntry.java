package unnamed;

/**
 * Holds a request, its id and its callback together.
 */
public final class RequestEntry {
    public final ApiMethodImpl request;
    public final int id;
    public final RequestCallback callback;

    public RequestEntry(ApiMethodCall request, int id, RequestCallback callback) {
        this.request = request;
        this.id = id;
        this.callback = callback;
    }
}
