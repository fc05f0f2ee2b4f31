/*
 * Logs each outcome of a Glide image request and, when the request fails, replaces the failed
 * image: the view first gets the placeholder resource and then a second load from the fallback
 * address.
 */
package com.lansano.otpublishers.headless.UI.extensions

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils

/**
 * An image's load (CmpUtils.loadImageWithFallback): when [imageUrl] fails, the view shows the
 * [placeholder] and then the logo from [fallbackUrl], if there is one.
 */
class b(
    private val placeholder: Int,
    private val imageView: ImageView,
    private val altText: String?,
    private val imageUrl: String?,
    private val fallbackUrl: String?,
) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        OTLogger.log("OTCMP", 3, "Image shown for $altText failed for url $imageUrl")
        // The change is posted to the view's queue, so it runs on the view's thread and after
        // Glide's failure callback has returned.
        imageView.post {
            imageView.setImageResource(placeholder)
            if (!fallbackUrl.isNullOrEmpty()) CmpUtils.loadLogoImage(imageView, fallbackUrl, altText)
        }
        // True tells Glide the failure is handled, so Glide does not set its own error drawable on
        // the target over the placeholder.
        return true
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        OTLogger.log("OTCMP", 3, "Image shown for $altText for url $imageUrl")
        // False lets Glide put the loaded drawable on the target as usual.
        return false
    }
}
