/*
 * Seeks by binary search with every parameter passed straight through, and adds a big-endian
 * 32-bit integer reader.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.BinarySearchSeeker;

public final class ExtractorSeeker extends BinarySearchSeeker {
    public ExtractorSeeker(BinarySearchSeeker.SeekTimestampConverter seekTimestampConverter, BinarySearchSeeker.TimestampSeeker timestampSeeker, long durationUs, long floorTimePosition, long ceilingTimePosition, long floorBytePosition, long ceilingBytePosition, long approxBytesPerFrame, int minimumSearchRange) {
        super(seekTimestampConverter, timestampSeeker, durationUs, floorTimePosition, ceilingTimePosition, floorBytePosition, ceilingBytePosition, approxBytesPerFrame, minimumSearchRange);
    }

    public static int readBigEndianInt(int offset, byte[] data) {
        // Masking with 255 stops sign extension. Bytes 0x00 0x00 0x01 0x02 give 258. It needs
        // offset+3 inside the array, and the result is negative when the first byte is 0x80 or
        // higher.
        return (data[offset] & 255) << 24 | ((data[offset + 1] & 255) << 16) | ((data[offset + 2] & 255) << 8) | (data[offset + 3] & 255);
    }
}
