/*
 * Wraps an upstream source whose payload comes in blocks of blockSize bytes, each block followed
 * by a packet that starts with a one-byte length. read passes block bytes through to the caller
 * while bytesRemaining counts down. When the count reaches zero, the next call first consumes the
 * length byte and the packet, strips trailing zero padding and writes what is left to packetSink's
 * metadataOutput as one metadata sample, then refills bytesRemaining. open and close throw, so the
 * upstream must be opened and closed by whoever owns it; listeners, headers and URI are delegated
 * to it.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.common.DataReader;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ParsableByteArray;

import java.io.IOException;
import java.util.Map;

public final class PrefixedPacketDataSource implements ReadableSource {
    public final ReadableSource upstream;
    public final int blockSize;
    public final LoadableTask packetSink;
    /**
     * One-byte buffer reused for every length-byte read.
     */
    public final byte[] singleByte;
    /**
     * Bytes still to pass through before the next packet; it starts at blockSize, so a full block
     * comes before the first packet.
     */
    public int bytesRemaining;

    public PrefixedPacketDataSource(
            ReadableSource upstream, int blockSize, LoadableTask packetSink) {
        Assertions.checkArgument(blockSize > 0);
        this.upstream = upstream;
        this.blockSize = blockSize;
        this.packetSink = packetSink;
        this.singleByte = new byte[1];
        this.bytesRemaining = blockSize;
    }

    @Override
    public final void addTransferListener(TransferObserver transferListener) {
        Assertions.checkNotNull(transferListener);
        this.upstream.addTransferListener(transferListener);
    }

    @Override
    public final long open(SourceSpec dataSpec) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void close() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Map getResponseHeaders() {
        return this.upstream.getResponseHeaders();
    }

    @Override
    public final Uri getUri() {
        return this.upstream.getUri();
    }

    @Override
    public final int read(byte[] buffer, int offset, int readLength) throws IOException {
        int bytesRemainingLength = this.bytesRemaining;
        DataReader source = this.upstream;
        if (!(bytesRemainingLength != 0)) {
            // After each block comes one length byte (in units of 16) and that many packet bytes.
            byte[] lengthBuffer = this.singleByte;
            int packetOffset = 0;
            if (source.read(lengthBuffer, 0, 1) == -1) {
                return -1;
            }

            // Example: a length byte of 0x03 means 48 packet bytes and 0xFF means 4080; 0 means no
            // packet, but a new block still starts.
            int lengthBufferLength = (lengthBuffer[0] & 0xFF) << 4;
            if (lengthBufferLength != 0) {
                byte[] packetBuffer = new byte[lengthBufferLength];
                int bytesRead;

                // Loops until the whole packet is buffered, because an upstream read may return
                // fewer bytes than asked; end of input mid-packet returns -1 and the partial
                // packet is dropped.
                for (int packetRemaining = lengthBufferLength;
                        packetRemaining > 0;
                        packetRemaining -= bytesRead) {

                    bytesRead = source.read(packetBuffer, packetOffset, packetRemaining);
                    if (bytesRead == -1) {
                        return -1;
                    }
                    packetOffset += bytesRead;
                }

                // Trailing zero bytes are padding.
                while (lengthBufferLength > 0 && packetBuffer[lengthBufferLength - 1] == 0) {
                    lengthBufferLength--;
                }

                // A packet made only of padding produces no sample, though the block counter is
                // still reset.
                if (lengthBufferLength > 0) {
                    ParsableByteArray packetData = new ParsableByteArray(packetBuffer, lengthBufferLength);
                    LoadableTask sink = this.packetSink;
                    long packetTimestamp;
                    // Before any metadata sample has been written, the packet gets the seek time;
                    // after that it gets the largest timestamp mediaPeriod has queued, never below
                    // seekTimeUs.
                    if (!sink.seenMetadata) {
                        packetTimestamp = sink.seekTimeUs;
                    } else {
                        packetTimestamp = Math.max(sink.mediaPeriod.largestQueuedTimestampUs(true), sink.seekTimeUs);
                    }

                    int packetSize = packetData.bytesLeft();
                    SampleOutput output = Assertions.checkNotNull(sink.metadataOutput);
                    output.sampleData(packetSize, packetData);
                    // The sample's data is written first and then its metadata: flags value 1,
                    // size equal to the stripped packet length, offset 0.
                    output.sampleMetadata(packetTimestamp, 1, packetSize, 0, null);
                    sink.seenMetadata = true;
                }
            }

            bytesRemainingLength = this.blockSize;
            this.bytesRemaining = bytesRemainingLength;
        }

        // The read is capped at bytesRemaining so that one call never runs into the next packet;
        // e.g. with 10 bytes left and readLength 4096, at most 10 bytes are read.
        int readLength2 = source.read(buffer, offset, Math.min(bytesRemainingLength, readLength));
        if (readLength2 != -1) {
            // On end of input the counter is left unchanged.
            this.bytesRemaining -= readLength2;
        }

        return readLength2;
    }
}
