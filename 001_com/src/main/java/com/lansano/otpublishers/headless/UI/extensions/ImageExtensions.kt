package com.lansano.otpublishers.headless.UI.extensions

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lansano.otpublishers.headless.Internal.Log.OTLogger

object ImageExtensions {
    /** Loads a screen's logo from the proxy address when there is one, else from [url], showing [placeholder] meanwhile. */
    @JvmStatic
    fun loadLogo(placeholder: Int, timeoutMs: Int, imageView: ImageView, proxyUrl: String?, url: String, altText: String) {
        try {
            Glide.with(imageView).load(if (proxyUrl.isNullOrEmpty()) url else proxyUrl)
                .apply(RequestOptions().placeholder(placeholder).timeout(timeoutMs))
                .into(imageView)
        } catch (e: Exception) {
            OTLogger.log("OTCMP", 3, "error on showing $altText logo, $e")
        }
    }
}
