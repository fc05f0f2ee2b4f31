package app.model

data class ResourceInfo(
    val title: String? = null,
    val url: String? = null,
    val fileName: String? = null,
    val lastModified: Long? = null,
    val mimeType: String? = null
) {
    override fun toString(): String =
        ResourceInfoFormatter.format(title, url, fileName, lastModified, mimeType)
}
