/*
 * Sequence wrapper with two modes over a source and a count. Mode 0 skips the first limit
 * elements, and any other mode keeps at most limit elements. drop and take merge repeated calls
 * into one wrapper or SubSequence over the original source instead of nesting wrappers, and
 * iterator picks a MultiModeIterator variant by mode.
 */
package unnamed;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class CountLimitedSequence implements Sequence, SequenceMarker {
    public final byte mode;
    public final Sequence source;
    public final int limit;

    /**
     * Both modes reject a negative count. Only the default branch also checks the source for null,
     * through getClass.
     */
    public CountLimitedSequence(Sequence s, int n, byte variant) {
        this.mode = variant;
        switch (variant) {
            case 1:
                source = s;
                limit = n;
                if (n < 0) {
                    ArgumentChecks.requireNonNegative(n, 46, "count must be non-negative, but was ");
                    throw null;
                }
                break;
            default:
                s.getClass();
                source = s;
                limit = n;
                if (n < 0) {
                    ArgumentChecks.requireNonNegative(n, 46, "count must be non-negative, but was ");
                    throw null;
                }
                break;
        }
    }

    @Override
    public final Sequence drop(int n) {
        byte b = this.mode;
        Sequence seq = this.source;
        int lim = this.limit;
        switch (b) {
            case 0:
                // When limit + n overflows int the sum turns negative, so this sequence is wrapped
                // again instead of being merged. Otherwise the skips add up: limit 5 followed by
                // drop 3 becomes one wrapper over the source that skips 8.
                int newLim = lim + n;
                if (newLim < 0) {
                    return new CountLimitedSequence(this, n, (byte) 0);
                }
                return new CountLimitedSequence(seq, newLim, (byte) 0);
            default:
                // Dropping at least as many elements as are kept leaves nothing. Otherwise, for
                // example, take 5 followed by drop 2 becomes the SubSequence of the source from 2
                // to 5.
                if (n >= lim) {
                    return EmptySequences.EMPTY;
                }
                SubSequence sub = new SubSequence(seq, n, lim);
                return sub;
        }
    }

    @Override
    public final Sequence take(int n) {
        CountLimitedSequence ref = this;
        byte b = this.mode;
        Sequence seq = this.source;
        int lim = this.limit;
        switch (b) {
            case 0:
                // A take after a skip becomes the SubSequence from limit to limit + n; for example
                // drop 3 followed by take 4 gives the range from 3 to 7. An overflowing sum falls
                // back to wrapping this sequence in take mode.
                int newLim = lim + n;
                if (newLim < 0) {
                    return new CountLimitedSequence(ref, n, (byte) 1);
                }
                SubSequence sub = new SubSequence(seq, lim, newLim);
                return sub;
            default:
                // A take of at least the current limit cannot raise the cap, so this same instance
                // is returned.
                if (n < lim) {
                    ref = new CountLimitedSequence(seq, n, (byte) 1);
                }
                return ref;
        }
    }

    @Override
    public final Iterator iterator() {
        switch (mode) {
            case 0:
                return new MultiModeIterator(this);
            default:
                return new MultiModeIterator(this, (byte) 0);
        }
    }
}
