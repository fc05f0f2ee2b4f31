/*
 * Holds per-track state for reading H.264 video into one TrackOutput: the two flags passed in,
 * SparseArrays named for SPS and PPS, a current and a previous slice header, timing fields, and a
 * NAL buffer with a bit reader over it. The constructor leaves all of it in an empty starting
 * state.
 */
package unnamed;

import android.util.SparseArray;

import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.ParsableNalUnitBitArray;

public final class H264SampleReader {
    public byte[] nalBuffer;
    public final ParsableNalUnitBitArray nalBitArray;
    public boolean isWritingSample;
    public boolean hasSeenFrame;
    public SliceHeader currentSliceHeader;
    public SliceHeader previousSliceHeader;
    public long previousPositionUs;
    public long pesTimeUs;
    public long sampleTimeUs;
    public boolean isKeyFrame;
    public int nalUnitType;
    public int sliceType;
    public long framePositionUs;
    public final TrackOutput output;
    public final boolean hasSei;
    public final boolean hasIdr;
    public final SparseArray spsArray;
    public final SparseArray ppsArray;

    public H264SampleReader(TrackOutput output, boolean hasSei, boolean hasIdr) {
        this.output = output;
        this.hasSei = hasSei;
        this.hasIdr = hasIdr;
        this.spsArray = new SparseArray();
        this.ppsArray = new SparseArray();
        this.currentSliceHeader = new SliceHeader();
        this.previousSliceHeader = new SliceHeader();
        // nalBitArray wraps this same 128-byte array with a limit of 0, so assigning a new array
        // to nalBuffer later leaves the bit reader on the old array until it is reset.
        this.nalBuffer = new byte[128];
        this.nalBitArray = new ParsableNalUnitBitArray(this.nalBuffer, 0, 0);
        this.isWritingSample = false;
        this.hasSeenFrame = false;
        this.previousSliceHeader.hasSliceType = false;
        this.previousSliceHeader.isComplete = false;
    }
}
