package unnamed;

/**
 * Views a sub-range of a byte array as a byte sequence. Each index is shifted by a fixed offset
 * into the shared backing array. The range is validated once, in the constructor, so the unchecked
 * accessor relies on callers staying below size.
 */
public final class ByteArraySlice extends ByteArrayBase {
    public final int offset;
    public final int length;

    public ByteArraySlice(byte[] bArray, int sliceOffset, int sliceLength) {
        super(bArray);
        ByteArrayBase.checkRange(sliceOffset, sliceOffset + sliceLength, bArray.length);
        offset = sliceOffset;
        length = sliceLength;
    }

    @Override
    public final int getOffset() {
        return offset;
    }

    @Override
    public final byte byteAt(int index) {
        int length = this.length;
        // Negative when index < 0 or index >= length
        if ((length - (index + 1) | index) < 0) {
            if (index < 0) {
                throw new ArrayIndexOutOfBoundsException(ConcatHelper.concat(index, "Index < 0: "));
            }
            throw new ArrayIndexOutOfBoundsException(PairConcatHelper.concat(index, length, "Index > length: ", ", "));
        }
        return bytes[offset + index];
    }

    @Override
    public final byte uncheckedByteAt(int index) {
        return bytes[offset + index];
    }

    @Override
    public final int size() {
        return length;
    }

    @Override
    public final void copyTo(int sourceOffset, byte[] target) {
        System.arraycopy(bytes, offset, target, 0, sourceOffset);
    }
}
