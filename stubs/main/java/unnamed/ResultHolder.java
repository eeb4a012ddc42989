package unnamed;

/**
 * Stands in for the Play services holder (play-services-base, not served) that ApiMethodImpl
 * reports a call's result to.
 */
public interface ResultHolder {
}
