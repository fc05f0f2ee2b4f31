package unnamed

import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsConsentUtils {
    /**
     * An opt-out denies the CCPA-governed consent types and stops analytics collection; otherwise
     * they are granted and collection runs.
     */
    @JvmStatic
    fun applyConsent(analytics: FirebaseAnalytics, optedOut: Boolean) {
        val status = if (optedOut) FirebaseAnalytics.ConsentStatus.DENIED else FirebaseAnalytics.ConsentStatus.GRANTED
        analytics.setConsent(ConsentConstants.get.associateWith { status })
        analytics.setAnalyticsCollectionEnabled(!optedOut)
    }
}
