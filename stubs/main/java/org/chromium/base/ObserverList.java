// Stands in for Chromium's org.chromium.base.ObserverList.
package org.chromium.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A list of observers that may be changed while it is being iterated: an observer removed during
 * an iteration is skipped by it, one added is reached by it. Null and duplicate observers are not
 * added.
 */
public class ObserverList<E> implements Iterable<E> {
    private final List<E> mObservers = new ArrayList<E>();
    private int mIterationDepth;
    private int mCount;
    private boolean mNeedsCompact;

    public boolean addObserver(E obs) {
        if (obs == null || mObservers.contains(obs)) return false;
        mObservers.add(obs);
        mCount++;
        return true;
    }

    public boolean removeObserver(E obs) {
        int index = obs == null ? -1 : mObservers.indexOf(obs);
        if (index == -1) return false;
        if (mIterationDepth == 0) {
            mObservers.remove(index);
        } else {
            // Removed slots are nulled while iterating and compacted when the last iteration ends.
            mNeedsCompact = true;
            mObservers.set(index, null);
        }
        mCount--;
        return true;
    }

    public void clear() {
        mCount = 0;
        if (mIterationDepth == 0) {
            mObservers.clear();
            return;
        }
        mNeedsCompact = true;
        for (int i = 0; i < mObservers.size(); i++) {
            mObservers.set(i, null);
        }
    }

    public boolean hasObserver(E obs) {
        return mObservers.contains(obs);
    }

    public int size() {
        return mCount;
    }

    @Override
    public Iterator<E> iterator() {
        return new ObserverListIterator();
    }

    private void decrementIterationDepthAndCompactIfNeeded() {
        mIterationDepth--;
        if (mIterationDepth == 0 && mNeedsCompact) {
            mNeedsCompact = false;
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                if (mObservers.get(i) == null) mObservers.remove(i);
            }
        }
    }

    private class ObserverListIterator implements Iterator<E> {
        private int mIndex;
        private boolean mIsExhausted;

        /**
         * Loops here bound by the live list size, so observers added during the iteration are
         * reached, unlike Chromium's ObserverList, whose iterator stops at the list's length when
         * it was created.
         */
        ObserverListIterator() {
            mIterationDepth++;
        }

        @Override
        public boolean hasNext() {
            int lookupIndex = mIndex;
            while (lookupIndex < mObservers.size() && mObservers.get(lookupIndex) == null) {
                lookupIndex++;
            }
            if (lookupIndex < mObservers.size()) return true;
            compactListIfNeeded();
            return false;
        }

        @Override
        public E next() {
            while (mIndex < mObservers.size() && mObservers.get(mIndex) == null) {
                mIndex++;
            }
            if (mIndex < mObservers.size()) return mObservers.get(mIndex++);
            compactListIfNeeded();
            throw new NoSuchElementException();
        }

        private void compactListIfNeeded() {
            if (!mIsExhausted) {
                mIsExhausted = true;
                decrementIterationDepthAndCompactIfNeeded();
            }
        }
    }
}
