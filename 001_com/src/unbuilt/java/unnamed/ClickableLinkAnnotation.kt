/*
 * Link annotation identified by a tag and an optional click listener; two annotations are equal
 * when both match.
 */
package unnamed

class ClickableLinkAnnotation(val tag: String, val listener: LinkClickListener?) : LinkAnnotation() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClickableLinkAnnotation) return false
        return tag == other.tag && listener == other.listener
    }

    override fun hashCode(): Int {
        var result = tag.hashCode()
        result = 31 * result + (listener?.hashCode() ?: 0)
        // The hash is multiplied by 31 once more; equal annotations still get equal hashes.
        return result * 31
    }

    override fun toString(): String {
        // Only the tag is shown, not the listener.
        return "LinkAnnotation.Clickable(tag=$tag)"
    }
}
