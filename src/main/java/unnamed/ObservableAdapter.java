/*
 * Base for adapters that report an item count and emptiness, with a DataSetObservable for
 * data-change observers.
 */
package unnamed;

import android.database.DataSetObservable;

public abstract class ObservableAdapter
{
    public final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract boolean isEmpty();
}
