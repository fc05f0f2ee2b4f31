package app.analytics

import android.content.Context
import android.os.Bundle
import com.facebook.appevents.InternalAppEventsLogger
import kotlin.random.Random

/**
 * Logs app events whose name contains "gps", sampled once per process at a rate of 0.01%
 */
class GpsEventLogger(context: Context) {
    companion object {
        private const val SAMPLING_RATE = 0.0001
        /**
         * Evaluated once when the companion initialises, so every instance in the process shares
         * the same decision to log or not.
         */
        private val shouldLog = Random.nextDouble() <= SAMPLING_RATE
    }

    private val logger = InternalAppEventsLogger(context)

    fun logEvent(event: String?, params: Bundle?) {
        if (shouldLog && event?.contains("gps") == true) {
            logger.logEventImplicitly(event, params)
        }
    }
}
