package unnamed

import com.google.firebase.analytics.FirebaseAnalytics

/** The Firebase consent types that the CCPA opt-out ("do not sell or share") governs. */
object ConsentConstants {
    val get: List<FirebaseAnalytics.ConsentType> = listOf(FirebaseAnalytics.ConsentType.AD_STORAGE)
}
