/*
 * Holds five optional resource fields, each defaulting to null, and prints all of them by name in
 * toString.
 */
package app.model

data class ResourceInfo(
    val title: String? = null,
    val url: String? = null,
    val fileName: String? = null,
    val lastModified: Long? = null,
    val mimeType: String? = null
) {
    override fun toString(): String =
        "ResourceInfo(title=$title, url=$url, fileName=$fileName, lastModified=$lastModified, mimeType=$mimeType)"
}
