/*
 * Immutable, value-compared pair of non-null SeekPosition objects; equals, hashCode and toString
 * all depend on both positions.
 */
package unnamed;

import androidx.media3.common.util.Assertions;

public final class DoublePair {
    public final SeekPosition first;
    public final SeekPosition second;

    public DoublePair(SeekPosition first, SeekPosition second) {
        this.first = Assertions.checkNotNull(first);
        this.second = Assertions.checkNotNull(second);
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        boolean isSame;
        if (this == o) {
            isSame = true;
        } else {
            isSame = false;
        }

        check: {
            if (!isSame) {
                // Requires exactly this class, so an instance of a subclass never equals a
                // DoublePair.
                if (o != null && DoublePair.class == o.getClass()) {
                    DoublePair other = (DoublePair) o;
                    if (this.first.equals(other.first) && this.second.equals(other.second)) {
                        result = true;
                        break check;
                    }
                }

                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same multiply-by-31 scheme as List.hashCode, so swapping first and second
        // usually changes the hash.
        return this.first.hashCode() * 31 + this.second.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        SeekPosition first = this.first;
        StringBuilder withFirst = sb.append(first);
        SeekPosition second = this.second;
        // The separator and the second position are left out when second equals first, so a pair
        // of equal positions prints with one entry.
        return MiscUtils.concat(withFirst, first.equals(second) ? "" : ", " + second, "]");
    }
}
