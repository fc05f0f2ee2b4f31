/*
 * Holds two projection meshes together with a stereo mode, and records whether both slots share
 * one mesh.
 */
package unnamed;

import com.google.android.exoplayer2.video.spherical.Projection;

public final class SphericalMeshPair {

    public final Projection.Mesh first;

    public final Projection.Mesh second;
    public final int stereoMode;
    public final boolean same;

    public SphericalMeshPair(Projection.Mesh leftMesh, Projection.Mesh rightMesh, int stereoMode) {
        this.first = leftMesh;
        this.second = rightMesh;
        this.stereoMode = stereoMode;
        // Identity check: true only when the same Mesh object fills both slots, not merely equal
        // contents.
        this.same = leftMesh == rightMesh;
    }
}
