/*
 * Routes Android spatializer availability and enablement changes to one of two targets chosen by
 * kind. Kind 0 treats the target as a DefaultTrackSelector and asks it to recheck its audio
 * channel count constraints. Any other kind treats the target as a SpatializerClient and notifies
 * it. Both callbacks ignore the spatializer and the new boolean and do the same work, so any
 * change triggers a fresh evaluation.
 */
package unnamed;

import android.media.Spatializer;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class SpatializerListener implements Spatializer.OnSpatializerStateChangedListener {
    public final byte kind;
    public final Object target;

    public SpatializerListener(Object obj, byte kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void onSpatializerAvailableChanged(Spatializer spatializer, boolean available) {
        switch (kind) {
            case 0:
                DefaultTrackSelector trackSelector = (DefaultTrackSelector) target;
                trackSelector.maybeInvalidateForAudioChannelCountConstraints();
                break;
            // Every nonzero kind lands here, so the target must be a SpatializerClient or the cast
            // fails.
            default:
                SpatializerClient listener = (SpatializerClient) target;
                SpatializerSettings settings = SpatializerClient.DEFAULT_SETTINGS;
                listener.onSpatializerStateChanged();
        }
    }

    @Override
    public final void onSpatializerEnabledChanged(Spatializer spatializer, boolean enabled) {
        switch (kind) {
            case 0:
                DefaultTrackSelector trackSelector = (DefaultTrackSelector) target;
                trackSelector.maybeInvalidateForAudioChannelCountConstraints();
                break;
            default:
                SpatializerClient listener = (SpatializerClient) target;
                SpatializerSettings settings = SpatializerClient.DEFAULT_SETTINGS;
                listener.onSpatializerStateChanged();
        }
    }
}
