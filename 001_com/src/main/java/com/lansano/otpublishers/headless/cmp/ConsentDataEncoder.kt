package com.lansano.otpublishers.headless.cmp

import android.util.Base64
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import java.nio.charset.Charset

/**
 * Handles encoding of consent data to Base64 format
 */
object ConsentDataEncoder {
    
    /**
     * Encodes consent data string to Base64 format
     * 
     * @param otConsentData The consent data string to encode
     * @return Base64 encoded string
     */
    fun encodeToBase64(otConsentData: String): String {
        val data = otConsentData.toByteArray(Charset.forName(Charsets.UTF_8.name()))
        // NO_WRAP keeps the output on one line, with no line breaks every 76 characters.
        val base64 = Base64.encodeToString(data, Base64.NO_WRAP)
        // The full encoded consent string is written to the log at level 3.
        OTLogger.a("OTCMP", 3, "generateOTConsentString: $base64")
        return base64
    }
}
