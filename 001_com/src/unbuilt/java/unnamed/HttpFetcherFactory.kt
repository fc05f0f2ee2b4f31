package unnamed

import android.net.Uri

/**
 * Returns an HttpFetcher for URIs whose scheme is exactly "http" or "https", passing both lazies
 * through without reading them, and null for any other scheme, including upper-case ones.
 */
class HttpFetcherFactory(val clientLazy: Lazy<*>, val optionsLazy: Lazy<*>) : FetcherFactory<Uri> {
    override fun create(data: Uri, options: ImageOptions): Fetcher? =
        if (data.scheme == "http" || data.scheme == "https") {
            HttpFetcher(data.toString(), options, clientLazy, optionsLazy)
        } else {
            null
        }
}
