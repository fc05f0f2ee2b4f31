/*
 * Value key that pairs a Resources object with a Theme, so equal pairs compare and hash alike in
 * hash-based maps.
 */
package unnamed;

import android.content.res.Resources;

import java.util.Objects;

public final class ThemedResourcesKey {
    public final Resources resources;
    public final Resources.Theme theme;

    public ThemedResourcesKey(Resources version, Resources.Theme theme) {
        this.resources = version;
        this.theme = theme;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        ThemedResourcesKey key = (ThemedResourcesKey) other;

        // resources is dereferenced directly, so it must not be null. theme goes through
        // Objects.equals and may be null on both sides.
        if (!this.resources.equals(key.resources)) {
            return false;
        }

        return Objects.equals(this.theme, key.theme);
    }

    public final int hashCode() {
        return Objects.hash(this.resources, this.theme);
    }
}
