/*
 * Answers timestamp probes for a binary-search seek in an MPEG transport stream. Each probe peeks
 * up to packetCount bytes from the input's current position without consuming them. It walks the
 * 188-byte packets located by sync bytes and reads the PCR carried on pcrPid, turning it into
 * microseconds through the shared TimestampAdjuster. The first PCR above the target, or within 0.1
 * s below it, decides the result; otherwise the latest earlier PCR is reported.
 */
package unnamed;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.BinarySearchSeeker;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ts.TsUtil;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.TimestampAdjuster;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

public final class TsTimestampSeeker implements BinarySearchSeeker.TimestampSeeker {
    public final ParsableByteArray packetBuffer;
    public final int packetCount;
    public final int pcrPid;
    public final TimestampAdjuster timestampAdjuster;

    public TsTimestampSeeker(int pcrPid, TimestampAdjuster timestampAdjuster, int packetCount) {
        this.pcrPid = pcrPid;
        this.timestampAdjuster = timestampAdjuster;
        this.packetCount = packetCount;
        this.packetBuffer = new ParsableByteArray();
    }

    /**
     * Drops the peeked bytes held in the buffer once the seek ends.
     */
    public final void onSeekFinished() {
        this.packetBuffer.reset(Util.EMPTY_BYTE_ARRAY);
    }

    public final BinarySearchSeeker.TimestampSearchResult searchForTimestamp(ExtractorInput input, long targetTimestamp) throws IOException {
        long position = input.getPosition();
        // Reads at most packetCount bytes, and fewer near the end. With packetCount 18800 and 1000
        // bytes left, 1000 are read, which is enough for five whole 188-byte packets.
        int bytesToRead = (int) Math.min(this.packetCount, input.getLength() - position);
        this.packetBuffer.reset(bytesToRead);
        input.peekFully(this.packetBuffer.getData(), 0, bytesToRead);
        ParsableByteArray buffer = this.packetBuffer;
        int limit = buffer.limit();
        long pcrAtPosition = -1L;
        int pcrOffset = -1;
        long closestTimestampUs = C.TIME_UNSET;
        // Each pass needs a whole 188-byte packet. A shorter tail is ignored.
        while (buffer.bytesLeft() >= 188) {

            byte[] data = buffer.getData();
            int syncByteOffset = buffer.getPosition();

            int packetEndOffset;

            int syncIndex = TsUtil.findSyncBytePosition(data, syncByteOffset, limit);
            packetEndOffset = syncIndex + 188;
            // A sync byte found too close to the end of the peeked data cannot start a whole
            // packet, so the scan stops.
            if (packetEndOffset > limit) {
                break;
            }
            long timestamp = TsUtil.readPcrFromPacket(buffer, syncIndex, this.pcrPid);
            if (timestamp != C.TIME_UNSET) {
                long pcrUs = this.timestampAdjuster.adjustTsTimestamp(timestamp);
                if (pcrUs > targetTimestamp) {
                    if (closestTimestampUs == C.TIME_UNSET) {
                        // A PCR above the target with none before it in this window means the
                        // window starts too late. The result is overestimated, with this PCR and
                        // the window start.
                        return BinarySearchSeeker.TimestampSearchResult.overestimatedResult(pcrUs, position);
                    }
                    // The target lies between the remembered PCR and this one, so the packet
                    // holding the earlier PCR is returned.
                    return BinarySearchSeeker.TimestampSearchResult.targetFoundResult(position + pcrAtPosition);
                } else if (100000 + pcrUs > targetTimestamp) {
                    // A PCR at most 100000 microseconds below the target counts as a hit. For
                    // target 5,000,000 and pcrUs 4,950,000, the sum 5,050,000 exceeds the target,
                    // so this packet is returned.
                    return BinarySearchSeeker.TimestampSearchResult.targetFoundResult(position + syncIndex);
                } else {
                    // The PCR is still too early, so it is kept and the scan goes on looking for a
                    // closer one.
                    closestTimestampUs = pcrUs;
                    pcrAtPosition = syncIndex;
                }
            }

            buffer.setPosition(packetEndOffset);
            // pcrOffset ends as the offset just past the last whole packet scanned.
            pcrOffset = packetEndOffset;
        }

        if (closestTimestampUs != C.TIME_UNSET) {
            // Every PCR was too early, so the latest one is reported together with the end of the
            // scanned data.
            return BinarySearchSeeker.TimestampSearchResult.underestimatedResult(closestTimestampUs, position + pcrOffset);
        }
        return BinarySearchSeeker.TimestampSearchResult.NO_TIMESTAMP_IN_RANGE_RESULT;
    }
}
