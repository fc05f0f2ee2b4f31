/*
 * Exposes one track of a shared media period to a single ad-aware period, forwarding every call to
 * the shared period's sample stream at streamIndex. Reads convert the shared stream's timestamps
 * into this period's time with toMediaPeriodTimeUs, and skips convert this period's position back
 * into stream time. When the mapped time falls outside the period, the read becomes an end of
 * stream, so the player stops reading this period. A format-change event goes to this period's
 * listeners at most once per stream, when a sample is delivered or the period ends.
 */
package unnamed;

import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.source.ads.ServerSideAdInsertionMediaSource;
import com.google.android.exoplayer2.source.ads.ServerSideAdInsertionUtil;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

public final class AdSampleStream implements SampleStream {

    public final AdMediaPeriod mediaPeriod;

    public final int streamIndex;

    public AdSampleStream(AdMediaPeriod mediaPeriod, int streamIndex) {
        this.mediaPeriod = mediaPeriod;
        this.streamIndex = streamIndex;
    }

    @Override // com.google.android.exoplayer2.source.SampleStream
    public final boolean isReady() {
        SharedAdMediaPeriod sharedPeriod = this.mediaPeriod.sharedPeriod;
        return Util.castNonNull(sharedPeriod.sampleStreams[this.streamIndex]).isReady();
    }

    @Override // com.google.android.exoplayer2.source.SampleStream
    public final void maybeThrowError() throws IOException {
        SharedAdMediaPeriod sharedPeriod = this.mediaPeriod.sharedPeriod;
        Util.castNonNull(sharedPeriod.sampleStreams[this.streamIndex]).maybeThrowError();
    }

    @Override // com.google.android.exoplayer2.source.SampleStream
    public final int readData(FormatHolder formatHolder, DecoderInputBuffer decoderInputBuffer, int i) {
        AdMediaPeriod mediaPeriod = this.mediaPeriod;
        MediaSourceEventListener.EventDispatcher eventDispatcher = mediaPeriod.eventDispatcher;
        SharedAdMediaPeriod sharedPeriod = mediaPeriod.sharedPeriod;
        int streamIndex = this.streamIndex;
        SampleStream sampleStream = sharedPeriod.sampleStreams[streamIndex];
        // Adding flag bits 1 and 4, the library's peek and omit-sample-data flags, lets the code
        // look at the next sample's time without consuming it.
        int readFlags = i | 5;
        int readData = Util.castNonNull(sampleStream).readData(formatHolder, decoderInputBuffer, readFlags);
        long timeUs = decoderInputBuffer.timeUs;
        long periodTimeUs = sharedPeriod.toMediaPeriodTimeUs(mediaPeriod, timeUs);
        // A mapped time of Long.MIN_VALUE means the sample lies outside this period. In the
        // library, -4 means a buffer was read and -3 means nothing was read. Either a sample
        // beyond the period, or an empty read whose buffered position is also out of range and is
        // not waiting for keys, ends this period.
        if (readData == -4 && periodTimeUs == Long.MIN_VALUE
                || readData == -3 && sharedPeriod.bufferedPositionUs(mediaPeriod) == Long.MIN_VALUE && !decoderInputBuffer.waitingForKeys) {
            boolean[] notified = mediaPeriod.formatChangeNotified;
            if (!notified[streamIndex]) {
                MediaLoadData mediaLoadData = sharedPeriod.lastFormatChangeData[streamIndex];
                if (mediaLoadData != null) {
                    notified[streamIndex] = true;
                    eventDispatcher.downstreamFormatChanged(ServerSideAdInsertionMediaSource.correctMediaLoadData(mediaPeriod, mediaLoadData, sharedPeriod.adPlaybackState));
                }
            }
            // The buffer is cleared and given flag 4, the library's end-of-stream flag, and -4
            // reports it as a buffer read.
            decoderInputBuffer.clear();
            decoderInputBuffer.addFlag(4);
            return -4;
        }
        // After a successful peek, the sample is read again with the caller's original flags so
        // that it is actually consumed, and its time is then replaced with the mapped period time.
        if (readData == -4) {
            boolean[] notified2 = mediaPeriod.formatChangeNotified;
            if (!notified2[streamIndex]) {
                MediaLoadData mediaLoadData2 = sharedPeriod.lastFormatChangeData[streamIndex];
                if (mediaLoadData2 != null) {
                    notified2[streamIndex] = true;
                    eventDispatcher.downstreamFormatChanged(ServerSideAdInsertionMediaSource.correctMediaLoadData(mediaPeriod, mediaLoadData2, sharedPeriod.adPlaybackState));
                }
            }
            ((SampleStream) Util.castNonNull(sharedPeriod.sampleStreams[streamIndex])).readData(formatHolder, decoderInputBuffer, i);
            decoderInputBuffer.timeUs = periodTimeUs;
        }
        return readData;
    }

    @Override // com.google.android.exoplayer2.source.SampleStream
    public final int skipData(long positionUs) {
        AdMediaPeriod mediaPeriod = this.mediaPeriod;
        SharedAdMediaPeriod sharedPeriod = mediaPeriod.sharedPeriod;
        // positionUs is in this period's time and is converted to the shared stream's time, using
        // the ad playback state, before the skip.
        return Util.castNonNull(sharedPeriod.sampleStreams[this.streamIndex]).skipData(ServerSideAdInsertionUtil.getStreamPositionUs(positionUs, mediaPeriod.mediaPeriodId, sharedPeriod.adPlaybackState));
    }
}
