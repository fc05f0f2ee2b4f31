/*
 * Per-stream seek index for an AVI track. The constructor builds the stream's chunk ids from the
 * track type and stream id and preallocates 512-entry arrays. getSeekPoints maps a time to the
 * nearest indexed entries, where each entry pairs a sizes value, scaled by durationUs / timeScale
 * to give a time, with a timesUs value used as the seek position.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

public final class AviSeekMap {
    public final long durationUs;
    public final int timeScale;
    public final TrackOutput output;
    public final int chunkId;
    public final int secondChunkId;
    public int[] sizes;
    public long[] timesUs;
    public int keyframeCount;
    public int sampleIndex;
    public int bufferedSize;
    public int maxChunkSize;
    public int lastChunkSize;

    public AviSeekMap(
            int streamId, int trackType, long durationUs, int timeScale, TrackOutput output) {
        // Only trackType 1 or 2 is accepted; type 2 also gets a secondChunkId, otherwise it is -1.
        Assertions.checkArgument(trackType == 1 || trackType == 2);
        this.durationUs = durationUs;
        this.timeScale = timeScale;
        this.output = output;
        int chunkIdFourCC;
        if (trackType == 2) {
            chunkIdFourCC = 0x63640000;
        } else {
            chunkIdFourCC = 0x62770000;
        }

        // The stream id as two ASCII digits in the low bytes of the chunk id.
        int streamIdDigits = (streamId % 10 + 48) << 8 | streamId / 10 + 48;
        // Example: streamId 12 gives (2 + 48) << 8 | (1 + 48) = 0x3231, which is ORed into the low
        // 16 bits of the type constant.
        this.chunkId = chunkIdFourCC | streamIdDigits;
        this.secondChunkId = trackType == 2 ? 0x62640000 | streamIdDigits : -1;
        this.timesUs = new long[512];
        this.sizes = new int[512];
    }

    public SeekPoint getSeekPoint(int sampleIndex) {
        return new SeekPoint(
                this.durationUs / (long)this.timeScale * (long)this.sizes[sampleIndex],
                this.timesUs[sampleIndex]);
    }

    public SeekMap.SeekPoints getSeekPoints(long timeUs) {
        // Turns the time into a unit count by dividing by durationUs / timeScale; e.g. 40000 per
        // unit and timeUs 1000000 give 25.
        long time = (long)((int)(timeUs / (this.durationUs / (long)this.timeScale)));
        // Floor search over sizes. An exact hit yields one point; otherwise the floor entry and
        // the one after it bracket the time, e.g. sizes 0, 20, 30 with a target of 25 give points
        // for 20 and 30.
        int sampleIndex = Util.binarySearchFloor(this.sizes, (int)time, true, true);
        if (this.sizes[sampleIndex] == time) {
            return new SeekMap.SeekPoints(this.getSeekPoint(sampleIndex));
        } else {
            SeekPoint seekPoint0 = this.getSeekPoint(sampleIndex);
            return ++sampleIndex < this.timesUs.length?
                    new SeekMap.SeekPoints(seekPoint0, this.getSeekPoint(sampleIndex)): new SeekMap.SeekPoints(seekPoint0);
        }
    }
}
