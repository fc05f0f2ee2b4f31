/*
 * Keys a URI by its string; android.resource URIs get a dash and a key from the current
 * Configuration appended, so their keys can differ per configuration.
 */
package app.cachekey

import android.net.Uri
import app.request.RequestOptions
import app.util.ConfigurationUtils

class UriCacheKeyResolver : CacheKeyResolver<Uri> {
    override fun resolveKey(uri: Uri, context: RequestOptions): String {
        if (uri.scheme == "android.resource") {
            return uri.toString() + "-" +
                ConfigurationUtils.configurationKey(context.context.resources.configuration)
        }
        return uri.toString()
    }
}
