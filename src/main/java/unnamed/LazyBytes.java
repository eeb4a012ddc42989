/*
 * Filter whose bytes are built on demand by createBytes and cached through a weak reference, so
 * garbage collection may drop them.
 */
package unnamed;

import java.lang.ref.WeakReference;

public abstract class LazyBytes extends Filter {
    public static final WeakReference<byte[]> EMPTY_REF = new WeakReference<>(null);
    public WeakReference<byte[]> cacheRef = EMPTY_REF;

    public abstract byte[] createBytes();

    @Override
    public final byte[] getBytes() {
        byte[] bytes;
        synchronized (this) {
            bytes = this.cacheRef.get();
            // The bytes are rebuilt on the first call or after the collector cleared them; the
            // lock keeps concurrent callers from building twice.
            if (bytes == null) {
                bytes = createBytes();
                this.cacheRef = new WeakReference<>(bytes);
            }
        }
        return bytes;
    }

    public LazyBytes(byte[] data) {
        super(data);
    }
}
