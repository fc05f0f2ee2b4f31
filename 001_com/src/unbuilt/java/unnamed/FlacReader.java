/*
 * Reads FLAC stream headers packet by packet and reports the format, plus an optional seek map,
 * through the setup sink. The first packet after a full reset builds streamMetadata and the
 * format. Each later packet adds a seek table, ends setup at the first audio frame, or is skipped.
 * readFrame returns true while more header packets are needed and false once setup is complete,
 * and onReset(true) clears both fields so the next packet starts over.
 */
package unnamed;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.FlacMetadataReader;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.util.Arrays;

public final class FlacReader extends Extractor2 {

    public FlacStreamMetadata streamMetadata;
    public FlacSeekMap seekMap;

    @Override
    public final void onReset(boolean fullReset) {
        super.onReset(fullReset);
        if(fullReset) {
            this.streamMetadata = null;
            this.seekMap = null;
        }

    }

    @Override
    public final boolean readFrame(ParsableByteArray packet, long position, EventSink setupData) {
        byte[] streamMarkerAndInfo = packet.getData();
        FlacStreamMetadata currentMetadata = this.streamMetadata;
        // A null streamMetadata means this is the first packet; it is parsed as stream info, and
        // its bytes from index 9 up to the limit feed the format.
        if(currentMetadata == null) {
            this.streamMetadata = new FlacStreamMetadata(streamMarkerAndInfo, 17);
            byte[] metadata = Arrays.copyOfRange(streamMarkerAndInfo, 9, packet.limit());
            setupData.format = this.streamMetadata.getFormat(metadata, null);
            return true;
        } else {
            byte frameType = streamMarkerAndInfo[0];
            // Masks off the top bit of the first byte, so -125 (0x83) gives 3 and selects the
            // seek-table case, as does 3 itself.
            int blockType = 127 & frameType;
            int SEEKTABLE_TYPE = 3;
            if(blockType == SEEKTABLE_TYPE) {
                FlacStreamMetadata.SeekTable seekTable = FlacMetadataReader.readSeekTableMetadataBlock(packet);
                this.streamMetadata = currentMetadata.copyWithSeekTable(seekTable);
                FlacSeekMap newSeekMap = new FlacSeekMap();
                newSeekMap.streamMetadata = this.streamMetadata;
                newSeekMap.seekTable = seekTable;
                // -1 marks the first frame offset as unknown; it is filled in when the first audio
                // frame arrives.
                newSeekMap.firstFrameOffset = -1L;
                newSeekMap.pendingSeekPosition = -1L;
                this.seekMap = newSeekMap;
                return true;
            } else if(frameType == -1) {
                if(this.seekMap != null) {
                    this.seekMap.firstFrameOffset = position;
                    setupData.seekMap = this.seekMap;
                }

                // Setup must have produced a format by this point; a null format fails the
                // assertion.
                Assertions.checkNotNull((Format) setupData.format);
                return false;
            } else {
                // Other header blocks are passed over and reading continues.
                return true;
            }
        }
    }
}
