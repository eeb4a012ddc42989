package unnamed;

/**
 * Stands in for Play services' certificate data that LazyBytes extends (an obfuscated class no
 * served package has): bytes given at construction, or made by a subclass on demand.
 */
public abstract class Filter {
    public final byte[] data;

    public Filter(byte[] data) {
        this.data = data;
    }

    public abstract byte[] getBytes();
}
