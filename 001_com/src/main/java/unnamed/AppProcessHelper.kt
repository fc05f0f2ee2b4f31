package unnamed

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * The process-wide CCPA opt-out state. CcpaInitProvider sets it up at process start from the
 * stored "ccpa_opt_out" flag; OneTrustCmpController keeps it in step with the profile it binds and
 * the data-sharing choice it last applied. The shared instance is also the lock for that state.
 */
class AppProcessHelper private constructor() {
    var ccpaInitialized = false
        private set

    /** Runs once per process; later calls keep the state already set up. */
    @Synchronized
    fun initCcpaOptOut(context: Context) {
        if (ccpaInitialized) return
        cachedDataSharing = !isCcpaOptedOut(context)
        ccpaInitialized = true
    }

    fun isCcpaOptedOut(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(CCPA_OPT_OUT, false)

    companion object {
        private const val CCPA_OPT_OUT = "ccpa_opt_out"
        private val instance = AppProcessHelper()
        private var boundProfile: String? = null
        private var legacy = false
        private var cachedDataSharing: Boolean? = null

        @JvmStatic
        fun get(): AppProcessHelper = instance

        /** The consent profile the CCPA choice was last written for. */
        @JvmStatic
        fun getStoredString(): String? = boundProfile

        @JvmStatic
        fun setStoredString(value: String?) {
            boundProfile = value
        }

        /** While set, the stored CCPA choice is kept and not overwritten by the profile's choice. */
        @JvmStatic
        fun getLegacyFlag(): Boolean = legacy

        @JvmStatic
        fun setLegacyFlag(value: Boolean) {
            legacy = value
        }

        /** The data-sharing choice last applied to the analytics and attribution SDKs. */
        @JvmStatic
        fun getCachedDataSharing(): Boolean? = cachedDataSharing

        @JvmStatic
        fun setCachedDataSharing(value: Boolean?) {
            cachedDataSharing = value
        }
    }
}
