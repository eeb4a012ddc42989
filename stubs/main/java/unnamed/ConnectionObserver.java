package unnamed;

/**
 * Stands in for the Play services connection callback type (an obfuscated class no served
 * package has) that a ConnectionHolder keeps.
 */
public interface ConnectionObserver {
}
