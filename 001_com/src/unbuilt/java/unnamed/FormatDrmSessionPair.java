/*
 * Immutable pair of an ExoPlayer Format and a DRM session reference, so both can be passed or
 * returned together as one value.
 */
package unnamed;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSessionManager;

public final class FormatDrmSessionPair {
    public final Format format;
    public final DrmSessionManager.DrmSessionReference drmSessionReference;

    public FormatDrmSessionPair(Format format, DrmSessionManager.DrmSessionReference drmSessionReference) {
        this.format = format;
        this.drmSessionReference = drmSessionReference;
    }
}
