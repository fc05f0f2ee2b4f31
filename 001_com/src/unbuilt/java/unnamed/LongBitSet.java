/*
 * Stores a growable bit sequence in 64-bit words. Each set keeps indices 0 to 63 in bits and
 * passes index minus 64 to the set in next, so the k-th set in the chain holds indices 64k to
 * 64k+63. Every operation walks down the chain this way, and insert and remove carry the boundary
 * bit between neighbouring words so that positions shift across the whole chain.
 */
package unnamed;

/**
 * Bit set of 64-bit words, extended by a chain of further sets held in next
 */
public final class LongBitSet {
  /**
   * 2 for a bit set; instances from the second constructor carry their own value
   */
  public final byte type;
  /**
   * bits[0] is the lowest
   */
  public long bits;
  public Object next;

  public LongBitSet() {
    this.type = 2;
    this.bits = 0;
  }

  public LongBitSet(long bits, ItemList next, byte type) {
    this.type = type;
    this.bits = bits;
    this.next = next;
  }

  /**
   * whether index is set
   */
  public boolean get(int index) {
    // Reading past 64 goes through ensureNext, so get on a high index creates an empty link as a
    // side effect.
    if (index >= 64) {
      ensureNext();
      return ((LongBitSet) this.next).get(index - 64);
    } else {
      return (this.bits & (1L << index)) != 0;
    }
  }

  /**
   * if index >= 64, sets the appropriate element of next, creating it if necessary
   */
  public void set(int index) {
    if (index >= 64) {
      ensureNext();
      ((LongBitSet) this.next).set(index - 64);
    } else {
      this.bits |= 1L << index;
    }
  }

  /**
   * like set, but with unset/clear
   **/
  public void clear(int index) {
    // Unlike set, clear never creates a link, because a missing next already reads as zero.
    if (index >= 64) {
      var next = (LongBitSet) this.next;
      if (next != null) {
        next.clear(index - 64);
      }
    } else {
      this.bits &= ~(1L << index);
    }
  }

  /**
   * sets this.next to a new LongBitSet if it's null
   */
  public void ensureNext() {
    if (this.next == null) {
      this.next = new LongBitSet();
    }
  }

  /**
   * Counts the set bits strictly below index across the chain. For example, with bits 0b1011,
   * rank(2) is 2, and rank(64+k) adds this word's full count to next.rank(k).
   */
  public int rank(int index) {
    var next = (LongBitSet) this.next;
    if (next == null) {
      return rankBits(this.bits, index);
    } else {
      if (index < 64) {
        return rankBits(this.bits, index);
      } else {
        return Long.bitCount(this.bits) + next.rank(index - 64);
      }
    }
  }

  private static int rankBits(long bits, int index) {
    // This guard is required because Java masks a long shift count to six bits, so 1L << 64 would
    // be 1 and the mask would wrongly become 0.
    if (index >= 64) {
      return Long.bitCount(bits);
    }
    return Long.bitCount(bits & ((1L << index) - 1));
  }

  /**
   * insert value at index, potentially moving all the higher indices up
   */
  public void insert(int index, boolean value) {
    if (index >= 64) {
      ensureNext();
      ((LongBitSet) this.next).insert(index - 64, value);
      return;
    }

    // Bit 63 is read before the shift, which drops it. It then becomes bit 0 of next, and the
    // carry ripples up the chain.
    boolean leaving = (this.bits & (1L << 63)) != 0;
    long indexMask = (1L << index) - 1;
    this.bits = ((this.bits & ~indexMask) << 1) | (this.bits & indexMask);
    if (value) {
      this.set(index);
    } else {
      this.clear(index);
    }

    // When next exists, it still has to shift up one place even if no set bit left this word.
    if (leaving || this.next != null) {
      ensureNext();
      ((LongBitSet) this.next).insert(0, leaving);
    }
  }

  /**
   * Inverse of insert, removes bit at index and shifts all the bits after over to backfill
   *
   * @return The value that was at the index
   */
  public boolean remove(int index) {
    if (index >= 64) {
      ensureNext();
      return ((LongBitSet) this.next).remove(index - 64);
    } else {
      long indexBit = 1L << index;
      var result = (this.bits & indexBit) != 0;
      this.bits = this.bits & ~indexBit;
      long indexMask = indexBit - 1;
      // The bit at index and every bit below it are zero in the rotated part, so the rotation acts
      // as an unsigned shift that leaves bit 63 clear for the carry. Example: bits 0b1110 with
      // remove(1) returns true and leaves 0b0110.
      this.bits = (this.bits & indexMask) | (Long.rotateRight(this.bits & ~indexMask, 1));

      var next = (LongBitSet) this.next;
      if (next != null) {
        if (next.get(0)) {
          // carry the first bit of next into the freed top bit
          this.set(63);
        }
        ((LongBitSet) this.next).remove(0);
      }
      return result;
    }
  }

  public void reset() {
    this.bits = 0L;
    var next = (LongBitSet) this.next;
    if (next != null) {
      next.reset();
    }
  }

  @Override
  public String toString() {
    switch (this.type) {
      case 2:
        if (this.next == null) {
          return Long.toBinaryString(bits);
        } else {
          // Higher words print first, and each word is separated from the next by "xx".
          return ((LongBitSet) this.next).toString() + "xx" + Long.toBinaryString(bits);
        }
      default:
        return super.toString();
    }
  }
}
