package unnamed;

/**
 * Callback that takes one long value on each tick.
 */
public interface LongCallback {
    void onTick(long value);
}
