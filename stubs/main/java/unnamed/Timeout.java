package unnamed;

/**
 * Stands in for okio's Timeout (R8-renamed) as InputStreamSource uses it: okio.Timeout itself, whose
 * throwIfReached fails once the thread is interrupted or the deadline has passed.
 */
public class Timeout extends okio.Timeout {
}
