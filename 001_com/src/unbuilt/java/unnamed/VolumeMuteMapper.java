/*
 * Maps a stream's volume state to its muted or unmuted form. A state that already matches is
 * returned as it is. Otherwise the audio manager is told to mute or unmute the stream with the
 * stored flags, and a new state is read back.
 */
package unnamed;

import androidx.media3.common.util.Assertions;

public final class VolumeMuteMapper implements ValueMapper {
    public final StreamVolumeController streamHolder;
    public final boolean mute;
    public final int flags;

    public VolumeMuteMapper(StreamVolumeController streamHolder, boolean mute, int flags) {
        this.streamHolder = streamHolder;
        this.mute = mute;
        this.flags = flags;
    }

    @Override
    public final Object apply(Object obj) {
        StreamState state = (StreamState) obj;
        boolean isMuted = state.muted;
        int stream = state.streamType;
        boolean targetMuted = this.mute;

        if (isMuted == targetMuted) {
            return state;
        }

        StreamVolumeController holder = this.streamHolder;
        Assertions.checkNotNull(holder.audioManager);
        // These are AudioManager's adjustment values: ADJUST_MUTE is -100 and ADJUST_UNMUTE is
        // 100.
        int direction = targetMuted ? -100 : 100;
        holder.audioManager.adjustStreamVolume(stream, direction, this.flags);

        // The returned state is read from the controller after the change, not built from the
        // requested flag.
        return holder.stateFor(stream);
    }
}
