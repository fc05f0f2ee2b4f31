/*
 * Converts an image result's drawable to a bitmap and returns it wrapped in a new result keeping
 * sampling flag, source and cache key.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import kotlinx.coroutines.CoroutineScope

object BitmapLoadCoroutine {
    suspend fun loadBitmaps(coroutineScope: CoroutineScope, imageLoader: ImageLoader2, imageResult: ImageResult, imageConfig: ImageOptions, items: List<Any?>, target: ImageTarget, appContext: AppContext): ImageResult? {
        val drawable = imageResult.drawable
        // Existing bitmaps are reused when their config, null counting as ARGB_8888, is supported;
        // otherwise toBitmap renders the drawable.
        val bitmap = if (drawable is BitmapDrawable && (drawable.bitmap.config ?: Bitmap.Config.ARGB_8888) in BitmapConfigs.SUPPORTED) {
            drawable.bitmap
        } else {
            JobBase.toBitmap(drawable, imageConfig.bitmapConfig, imageConfig.size, imageConfig.scale, imageConfig.allowInexactSize)
        }

        // Only an empty list reaches the final return; the first item decides otherwise.
        for (item in items) {
            if (item != null) {
                ExtractorFactoryAdapter.throwClassCast()
                return null
            }
            // A null entry has nothing that could be applied to the bitmap.
            throw NullPointerException()
        }

        return ImageResult(BitmapDrawable(appContext.context.resources, bitmap), imageResult.isSampled, imageResult.source, imageResult.cacheKey)
    }
}
