/*
 * One read-only iterator class with three behaviors chosen by the constructor. Mode 0 skips the
 * first count elements of a sequence, mode 1 pairs each element of an iterator with its index as
 * an IndexedValue, and mode 2 yields at most count elements. count holds the remaining skip, the
 * next index or the remaining allowance, depending on the mode; remove always throws.
 */
package unnamed;

import java.util.Iterator;
import java.util.Objects;

import kotlin.collections.IndexedValue;

public final class MultiModeIterator implements Iterator, IterableMarker {
    public final byte mode;
    public int count;
    public final Iterator source;

    public MultiModeIterator(CountLimitedSequence cls) {
        this.mode = 0;
        this.source = cls.sequence.iterator();
        this.count = cls.count;
    }

    public MultiModeIterator(Iterator iterator) {
        this.mode = 1;
        Objects.requireNonNull(iterator);
        this.source = iterator;
    }

    /**
     * The byte argument is ignored; this constructor always selects mode 2.
     */
    public MultiModeIterator(CountLimitedSequence cls, byte mode) {
        this.mode = 2;
        this.count = cls.count;
        this.source = cls.sequence.iterator();
    }

    @Override
    public boolean hasNext() {
        byte mode = this.mode;
        Iterator iterator = this.source;
        switch (mode) {
            case 0:
                // Skipping is lazy and happens once, on the first hasNext or next; e.g. count 2
                // over a, b, c skips a and b and then reports c.
                while (count > 0 && iterator.hasNext()) {
                    iterator.next();
                    count--;
                }
                return iterator.hasNext();

            case 1:
                return iterator.hasNext();

            default:
                return count > 0 && iterator.hasNext();
        }
    }

    @Override
    public Object next() {
        byte mode = this.mode;
        Iterator source = this.source;
        switch(mode) {
            case 0:
                while(this.count > 0 && source.hasNext()) {
                    source.next();
                    --this.count;
                }

                return source.next();
            case 1:
                // The index goes negative only after int overflow, which is reported through
                // CollectionChecks instead of returning a wrong index.
                int index = this.count++;
                if (index < 0) {
                    CollectionChecks.throwIndexOverflow();
                    throw null;
                }

                Object value = source.next();
                return new IndexedValue(index, value);
            default:
                // Stops after count elements even when the source has more; e.g. count 2 over a,
                // b, c yields a and b.
                int remaining = this.count;
                Object element = null;
                if (remaining != 0) {
                    --this.count;
                    element = source.next();
                } else {
                    IteratorErrors.noMoreElements();
                }
                return element;
        }
    }

    @Override
    public void remove() {
        byte mode = this.mode;
        String message = "Operation is not supported for read-only collection";
        switch(mode) {
            case 0:
            case 1:
            default:
                throw new UnsupportedOperationException(message);
        }
    }
}
