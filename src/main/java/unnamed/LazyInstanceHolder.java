/*
 * Lazily installs PluginHook.DEFAULT into a shared AtomicReference and returns whatever that
 * reference holds.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class LazyInstanceHolder {
	public static final LazyInstanceHolder INSTANCE = new LazyInstanceHolder();

	public final AtomicReference<PluginHook> holder = new AtomicReference<>();

	public final PluginHook getOrCreate() {
		if (this.holder.get() == null) {
			AtomicReference<PluginHook> ref = this.holder;
			PluginHook update = PluginHook.DEFAULT;

			// 仅在尚未设置时写入默认实例
			do {
				// compareAndSet succeeds only from null, so a value another thread stored first is
				// kept and returned.
				if (ref.compareAndSet(null, update)) {
					break;
				}
			} while(ref.get() == null);
		}

		return this.holder.get();
	}
}
