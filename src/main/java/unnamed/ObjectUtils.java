/*
 * Helpers for null-tolerant equality and for building "ClassName{name=value, ...}" strings.
 */
package unnamed;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import com.google.android.gms.common.internal.Preconditions;

public final class ObjectUtils {
    /**
     * Returns true for the same reference, including two nulls; a null first argument with a
     * non-null second gives false, and otherwise obj.equals decides.
     */
    public static boolean equal(Object obj, Object obj2) {
        if (obj == obj2) {
            return true;
        }
        return obj != null && obj.equals(obj2);
    }

    public static final class ToStringHelper {
        public final Object instance;
        public final ArrayList values;

        @CanIgnoreReturnValue
        public final void add(Object value, String name) {
            this.values.add(name + "=" + value);
        }

        public ToStringHelper(Object instance) {
            // A null instance is rejected here, before toString could need its class.
            Preconditions.checkNotNull(instance);
            this.instance = instance;
            this.values = new ArrayList();
        }

        @Override
        public final String toString() {
            // Only the class's simple name is used; two adds give something like "Point{x=1,
            // y=2}", and no adds give "Point{}".
            StringBuilder builder = new StringBuilder(100).append(this.instance.getClass().getSimpleName()).append('{');
            int valuesSize = this.values.size();
            for (int i = 0; i < valuesSize; i++) {
                builder.append((String) this.values.get(i));
                // The separator goes only between entries, never after the last one.
                if (i < valuesSize - 1) {
                    builder.append(", ");
                }
            }
            return builder.append('}').toString();
        }
    }
}
