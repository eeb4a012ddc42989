/*
 * Linked-list node holding a value and its Registration, recycled through a static pool. obtain
 * reuses the most recently pooled entry under the pool's lock and resets all three fields. It
 * allocates a new entry only when the pool is empty.
 */
package unnamed;

import java.util.ArrayList;

public final class PoolEntry {
	public static final ArrayList pool;
	public PoolEntry next;
	public Object value;
	public Registration target;

	static {
		pool = new ArrayList();
	}

	public PoolEntry(Object val, Registration target) {
		super();
		this.value = val;
		this.target = target;
	}

	public static PoolEntry obtain(Object val, Registration target) {
		int size;
		PoolEntry entry;
		synchronized (pool) {
			size = pool.size();
			if (size > 0) {
				entry = (PoolEntry) pool.remove(size - 1);
				entry.value = val;
				entry.target = target;
				// Clears next so a reused entry does not keep a stale link from its earlier use.
				entry.next = null;
				return entry;
			}
		}

		return new PoolEntry(val, target);
	}
}
