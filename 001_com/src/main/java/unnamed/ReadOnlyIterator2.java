/*
 * Iterator base whose remove always throws UnsupportedOperationException, leaving iteration to
 * subclasses.
 */
package unnamed;

import java.util.Iterator;

public abstract class ReadOnlyIterator2 implements Iterator {
    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
