/*
 * Base for read-only random-access lists. Static factories build ArrayImmutableList instances from
 * arrays, collections or varargs after passing the elements through
 * JobFactory.checkElementsNotNull, and every size-zero result is the shared
 * ArrayImmutableList.EMPTY. Subclasses supply size and get; searching, equality, hashing,
 * iteration and sublists here are all built on those two methods, and every mutator throws
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends ImmutableCollectionBase implements List, RandomAccess {
    /**
     * Shared by every empty list; with no elements there is no position to advance, so sharing it
     * holds no per-caller state.
     */
    public static final IndexedListIterator emptyIterator = new IndexedListIterator(ArrayImmutableList.EMPTY, 0);

    public static ArrayImmutableList construct(int actualSize, Object[] contents) {
        // Size zero always returns the shared EMPTY instance and ignores contents.
        if (actualSize == 0) {
            return ArrayImmutableList.EMPTY;
        }
        return new ArrayImmutableList(contents, actualSize);
    }

    public static ListBuilder builder() {
        return new ListBuilder(4);
    }

    public static ImmutableList copyOf(Collection src) {
        if (src instanceof ImmutableCollectionBase) {
            ImmutableList list = ((ImmutableCollectionBase) src).asImmutableList();
            // A partial view is copied into a fresh array so the result is not a view; a full
            // immutable list is returned as it is.
            if (list.isPartialView()) {
                Object[] array = list.toArray(ImmutableCollectionBase.EMPTY_ARRAY);
                list = construct(array.length, array);
            }
            return list;
        }
        // Other collections are snapshotted with toArray, so later changes to src do not affect
        // the result.
        Object[] array = src.toArray();
        JobFactory.checkElementsNotNull(array.length, array);
        return construct(array.length, array);
    }

    public static ArrayImmutableList copyOfArray(Object[] values) {
        if (values.length == 0) {
            return ArrayImmutableList.EMPTY;
        }
        // Cloned so that later writes to the caller's array cannot change the list.
        Object[] array = (Object[]) values.clone();
        JobFactory.checkElementsNotNull(array.length, array);
        return construct(array.length, array);
    }

    public static ArrayImmutableList of(Long e1, Long e2, Long e3, Long e4, Long e5) {
        Object[] array = {e1, e2, e3, e4, e5};
        JobFactory.checkElementsNotNull(5, array);
        return construct(5, array);
    }

    public static ArrayImmutableList of(Object element) {
        Object[] array = {element};
        JobFactory.checkElementsNotNull(1, array);
        return construct(1, array);
    }

    public static ArrayImmutableList of(Object e1, Object e2) {
        Object[] array = {e1, e2};
        JobFactory.checkElementsNotNull(2, array);
        return construct(2, array);
    }

    public static ArrayImmutableList ofMixed(String e1, String e2, String e3, String e4, String e5, String e6, String e7, String e8, String e9, String e10, String e11, String e12, Object... others) {
        // 2147483635 is Integer.MAX_VALUE minus 12, the largest others length for which
        // others.length + 12 still fits in an int.
        Checks.checkArgument("the total number of elements must fit in an int", others.length <= 2147483635);
        int length = others.length + 12;
        Object[] array = new Object[length];
        array[0] = e1;
        array[1] = e2;
        array[2] = e3;
        array[3] = e4;
        array[4] = e5;
        array[5] = e6;
        array[6] = e7;
        array[7] = e8;
        array[8] = e9;
        array[9] = e10;
        array[10] = e11;
        array[11] = e12;
        System.arraycopy(others, 0, array, 12, others.length);
        JobFactory.checkElementsNotNull(length, array);
        return construct(length, array);
    }

    public static ArrayImmutableList sortedCopyOf(ValueOrdering comparator, List src) {
        // getClass throws NullPointerException for a null comparator before any copying starts.
        comparator.getClass();
        Object[] array = (!MiscUtils.isCollection(src) ? ListUtils.newArrayList(src.iterator()) : src).toArray();
        JobFactory.checkElementsNotNull(array.length, array);
        Arrays.sort(array, comparator);
        return construct(array.length, array);
    }

    @Override
    public final ImmutableList asImmutableList() {
        return this;
    }

    @Override
    public final void add(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int index, Collection t) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int copyIntoArray(int dstOffset, Object[] dst) {
        // Writes size elements starting at dstOffset and returns the next free slot; e.g. offset 2
        // with 3 elements fills slots 2 to 4 and returns 5. dst must already have room.
        int size = this.size();

        for (int i = 0; i < size; ++i) {
            dst[dstOffset + i] = this.get(i);
        }

        return dstOffset + size;
    }

    @Override
    public final boolean contains(Object target) {
        return this.indexOf(target) >= 0;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Any List with the same elements in the same order is equal, whatever its implementation,
        // as the List contract requires.
        if (!(object instanceof List)) {
            return false;
        }
        List other = (List) object;
        int size = this.size();
        if (size != other.size()) {
            return false;
        }
        // Random-access lists are compared by index; other lists by walking two iterators, and the
        // final check rejects an other list that still has elements left.
        if (other instanceof RandomAccess) {
            for (int i = 0; i < size; i++) {
                if (!ObjectUtils.equal(this.get(i), other.get(i))) {
                    return false;
                }
            }
            return true;
        }
        Iterator iterator = this.iterator();
        Iterator otherIterator = other.iterator();
        while (iterator.hasNext()) {
            if (!otherIterator.hasNext() || !ObjectUtils.equal(iterator.next(), otherIterator.next())) {
                return false;
            }
        }
        return !otherIterator.hasNext();
    }

    @Override
    public final ReadOnlyIterator2 unmodifiableIterator() {
        return this.listIterator(0);
    }

    @Override
    public final int hashCode() {
        int size = this.size();
        int hash = 1;

        // Same formula as List.hashCode: start at 1, then hash * 31 + element hash; e.g. elements
        // hashing to 2 and 3 give (1 * 31 + 2) * 31 + 3 = 1026.
        for (int i = 0; i < size; ++i) {
            // ~~ keeps the value an int after overflow
            hash = ~~(this.get(i).hashCode() + hash * 31);
        }

        return hash;
    }

    @Override
    public final int indexOf(Object target) {
        // A null target is reported absent without scanning.
        if (target == null) {
            return -1;
        }
        int size = this.size();
        for (int i = 0; i < size; i++) {
            if (target.equals(this.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Iterator iterator() {
        return this.listIterator(0);
    }

    @Override
    public final IndexedListIterator listIterator(int index) {
        // index may equal size, which puts the cursor after the last element.
        Checks.checkPositionIndex(index, this.size());
        if (this.isEmpty()) {
            return emptyIterator;
        }
        return new IndexedListIterator(this, index);
    }

    @Override
    public final int lastIndexOf(Object target) {
        if (target == null) {
            return -1;
        }
        for (int i = this.size() - 1; i >= 0; --i) {
            if (target.equals(this.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ListIterator listIterator() {
        return this.listIterator(0);
    }

    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        // A full range returns this list and an empty range the shared EMPTY; anything else is a
        // SubListView, e.g. fromIndex 1 and toIndex 4 view 3 elements starting at index 1.
        Checks.checkPositionIndexes(fromIndex, toIndex, this.size());
        int length = toIndex - fromIndex;
        if (length == this.size()) {
            return this;
        }
        if (length == 0) {
            return ArrayImmutableList.EMPTY;
        }
        return new SubListView(this, fromIndex, length);
    }

    @Override
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }
}
