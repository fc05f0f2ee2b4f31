/*
 * Defers one of two static AdsMediaSource calls so it can be posted as a Runnable. Both calls
 * receive the stored source and second object; kind 0 selects c, and every other kind selects b.
 */
package unnamed;

import com.google.android.exoplayer2.source.ads.AdsMediaSource;

public final class AdsSourceRunnable implements Runnable {

    public final byte kind;
    public final AdsMediaSource source;
    public final com.google.android.exoplayer2.source.ads.b adPlaybackState;

    public AdsSourceRunnable(AdsMediaSource source, com.google.android.exoplayer2.source.ads.b adPlaybackState, byte kind) {
        this.kind = kind;
        this.source = source;
        this.adPlaybackState = adPlaybackState;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AdsMediaSource.c(source, adPlaybackState);
                break;
            default:
                AdsMediaSource.b(source, adPlaybackState);
        }
    }
}
