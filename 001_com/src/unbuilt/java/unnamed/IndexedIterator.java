/*
 * Forward-only, read-only iterator over an IndexedList. It walks indices from 0 up to a size
 * captured at construction and fetches each element with elementAt.
 */
package unnamed;

import java.util.Iterator;

public final class IndexedIterator implements Iterator {
    public final int size;
    public final IndexedList list;
    public int index;

    public IndexedIterator(IndexedList list) {
        this.list = list;
        this.index = 0;
        // The size is taken once here, so hasNext keeps using the original count even if the list
        // changes later.
        this.size = list.size();
    }

    public final boolean hasNext() {
        return this.index < this.size;
    }

    public final Object next() {
        int current = this.index;
        if (current < this.size) {
            this.index = current + 1;
            return this.list.elementAt(current);
        } else {
            CollectionsErrors.throwNoSuchElement();
            return null;
        }
    }

    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
