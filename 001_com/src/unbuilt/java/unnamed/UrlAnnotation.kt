/*
 * Link annotation holding a URL and an optional style, compared by both, while toString shows only
 * the URL.
 */
package unnamed

class UrlAnnotation(
    val url: String,
    val style: LinkStyle?
) : LinkAnnotation() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UrlAnnotation) return false
        return url == other.url && style == other.style
    }

    override fun hashCode(): Int {
        // A null style hashes as 0.
        return (url.hashCode() * 31 + (style?.hashCode() ?: 0)) * 31
    }

    override fun toString(): String = "LinkAnnotation.Url(url=$url)"
}
