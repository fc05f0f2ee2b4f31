/*
 * Plays one-shot vibrations, picking the service at construction: VibratorManager's default
 * vibrator on Android 12 and later, the older vibrator service before that. vibrate does nothing
 * when no vibrator exists and swallows service exceptions.
 */
package app.device

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

class VibrationHelper(activity: Activity) {

    private var vibrator: Vibrator? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)
                ?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            activity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        }

    fun vibrate(durationMs: Long) {
        val v = vibrator ?: return
        // Devices without vibration hardware return here, before any effect is built.
        if (!v.hasVibrator()) return
        try {
            // API 26 and later use a one-shot effect at default amplitude; older releases take the
            // plain duration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                v.vibrate(durationMs)
            }
        } catch (_: Exception) {
            // no-op when the vibration service throws
        }
    }
}
