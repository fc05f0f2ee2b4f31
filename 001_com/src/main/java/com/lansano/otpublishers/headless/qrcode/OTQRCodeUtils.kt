/*
 * Turns a URL into a square QR code bitmap with zxing and puts it in an image view. Set cells take
 * the foreground colour and all other cells take the background colour. The method b is the
 * null-tolerant entry point: it drops an empty URL or a missing view, then calls generateQRCode.
 * An encoding failure is logged rather than thrown, so the view keeps whatever image it had
 * before.
 */
package com.lansano.otpublishers.headless.qrcode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.cmp.ui.ColorParser

/** Draws a URL's QR code (zxing) into an image view, in the given colours. */
object OTQRCodeUtils {
    private const val SIZE = 512

    @JvmStatic
    fun generateQRCode(url: String, context: Context, backgroundColor: String?, foregroundColor: String?, imageView: ImageView) {
        val background = ColorParser.parseColorOrDefault(Color.WHITE, backgroundColor)
        val foreground = ColorParser.parseColorOrDefault(Color.BLACK, foregroundColor)
        try {
            val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, SIZE, SIZE)
            // Pixels are in row-major order: index it maps to x = it % SIZE and y = it / SIZE, so
            // index 513 is cell (1, 1).
            val pixels = IntArray(SIZE * SIZE) { if (matrix.get(it % SIZE, it / SIZE)) foreground else background }
            imageView.setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888))
        } catch (e: WriterException) {
            OTLogger.log("OTQRCodeUtils", 6, "QR code of $url failed: $e")
        }
    }

    /** The TV banner's and group detail's name for [generateQRCode]. */
    @JvmStatic
    fun b(url: String?, context: Context, backgroundColor: String?, foregroundColor: String?, imageView: ImageView?) {
        if (url.isNullOrEmpty()) return
        imageView?.let { generateQRCode(url, context, backgroundColor, foregroundColor, it) }
    }
}
