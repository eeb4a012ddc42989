package unnamed;

public interface ResultCallback<R extends ApiResult> {
    /**
     * Signals completion without passing a result; R only constrains the type.
     */
    void onComplete();
}
