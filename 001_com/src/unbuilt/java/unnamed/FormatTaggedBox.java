/*
 * Holds one Format as a RiffChunk whose getType always returns the same fixed value.
 */
package unnamed;

import com.google.android.exoplayer2.Format;

public final class FormatTaggedBox implements RiffChunk {
    public final Format format;

    public FormatTaggedBox(Format format) {
        this.format = format;
    }

    @Override
    public final int getType() {
        return 1718776947;
    }
}
