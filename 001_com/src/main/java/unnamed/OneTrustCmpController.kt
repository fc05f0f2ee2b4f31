/*
 * Keeps OneTrust consent for each profile in step with the app's CCPA preference, AppsFlyer
 * partner sharing and Firebase consent. updateCcpaConsent records the requested profile.
 * loadProfile then does one of two things. It starts the SDK for that profile, with sdkStarting
 * set until handleActivation runs. Or, once the profile is active and its consent is cached, it
 * saves Allow All or Reject All and follows the work that the save starts.
 * sessionHolder.unregister is non-null while a save is pending and blocks new saves, and
 * isDestroyed, set in onDestroy, makes every entry point return early.
 */
package unnamed

import android.app.Activity
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.work.WorkManager
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.lansano.otpublishers.headless.Public.DataModel.OTProfileSyncParams
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.norsalix.green.generalcocossdk.BaseSdkModule
import com.norsalix.green.generalcocossdk.OneTrustInitParams
import com.norsalix.green.generalcocossdk.SdkBaseActivity
import com.norsalix.green.generalcocossdk.jsb.nativecall.Cmp
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

class OneTrustCmpController(activity: Activity, val host: OneTrustInitParams) :
    BaseSdkModule(activity), CmpWrapper {

    /**
     * The CCPA opt-out setup and the CMP flow are enabled before the SDK instance below is
     * created, because Kotlin runs this init block ahead of the property initialisers declared
     * after it.
     */
    init {
        AppProcessHelper.get().initCcpaOptOut(activity)
        OTPublishersHeadlessSDK.enableCMPFlow(true)
    }

    val otSdk = OTPublishersHeadlessSDK(activity)
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Bundles the app context, the SDK and the main-thread handler, so that the receiver, cleanup
     * and worker observer built in loadProfile all share one state.
     */
    val sessionHolder = SessionState().also {
        it.context = activity.applicationContext
        it.otSdk = otSdk
        it.mainHandler = mainHandler
    }
    /**
     * Consent for each profile id; loadProfile does nothing for a profile with no entry here.
     */
    val profileCache = LinkedHashMap<String, ProfileConsent>()
    val pendingToken = AtomicReference<String?>(null)

    var requestedProfile: String? = null
    var activeProfile: String? = null
    var sdkStarting = false
    var cachedCcpaConsent: Boolean? = null
    var isDestroyed = false

    /**
     * Once this runs, handleActivation, updateCcpaConsent and loadProfile return at once, any
     * pending save is released through unregister, and Cmp lets go of this controller, so the next
     * activity registers its own.
     */
    override fun onDestroy() {
        isDestroyed = true
        sessionHolder.unregister?.invoke()
        sessionHolder.unregister = null
        pendingToken.set(null)
        Cmp.onDestroy()
    }

    override fun onResume() {
        loadProfile()
    }

    fun handleActivation(profile: String, updatedProfile: String?, error: String?) {
        sdkStarting = false
        if (isDestroyed) return
        // A result for a profile that is no longer requested is dropped, and loadProfile starts
        // over with the current profile.
        if (requestedProfile != profile) {
            loadProfile()
            return
        }

        // Success needs both no error and the SDK reporting this profile as current, compared
        // ignoring case.
        val activationSuccess = error == null && profile.equals(otSdk.currentActiveProfile, ignoreCase = true)
        val activationEvent = JSONObject().put("msg", "$activationSuccess")
        SdkBaseActivity.logAnalyticsEvent("one_trust_sdk_activated", activationEvent)
        SdkBaseActivity.logEventWithSeverity("one_trust_sdk_activated", SdkBaseActivity.Severity.Info, activationEvent)

        if (!activationSuccess) {
            val failureEvent = JSONObject().put("msg", error ?: "OneTrust did not activate the requested profile")
            SdkBaseActivity.logAnalyticsEvent("OT_FAILURE", failureEvent)
            SdkBaseActivity.logEventWithSeverity("OT_FAILURE", SdkBaseActivity.Severity.Error, failureEvent)
            return
        }

        // Only now does the profile count as active, which lets loadProfile save consent instead
        // of restarting the SDK.
        activeProfile = profile
        pendingToken.set(updatedProfile)
        loadProfile()
    }

    /**
     * Returns false without changes when stopped or given a blank profile, and otherwise true even
     * when nothing was synced.
     */
    fun updateCcpaConsent(profile: String, allowDataSharing: Boolean): Boolean {
        if (isDestroyed || profile.isBlank()) return false

        val previousProfile = requestedProfile
        // Switching profiles drops the old profile's cached consent unless it is the active one,
        // and clears the CCPA value and the pending token.
        if (previousProfile != null && previousProfile != profile) {
            if (previousProfile != activeProfile) {
                profileCache.remove(previousProfile)
            }
            cachedCcpaConsent = null
            pendingToken.set(null)
        }
        requestedProfile = profile

        var shouldSyncAnalytics = false
        // The shared AppProcessHelper instance is the lock, so the stored profile and the flags
        // are read and written together.
        synchronized(AppProcessHelper.get()) {
            val profileChanged = AppProcessHelper.getStoredString() != null &&
                AppProcessHelper.getStoredString() != profile
            AppProcessHelper.setStoredString(profile)
            // A different stored profile resets the legacy flag, so the new profile's choice is
            // written below.
            if (profileChanged) AppProcessHelper.setLegacyFlag(false)
            if (!AppProcessHelper.getLegacyFlag()) {
                val shouldOptOut = !allowDataSharing
                val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
                prefs.edit().putBoolean("ccpa_opt_out", shouldOptOut).apply()

                if (AppProcessHelper.get().ccpaInitialized) {
                    // Syncs only on a change. A cached true with allowDataSharing false gives true
                    // != false, so it syncs; a cached null with false gives false != false, so it
                    // does not.
                    shouldSyncAnalytics = (AppProcessHelper.getCachedDataSharing() == true) != allowDataSharing
                    AppProcessHelper.setCachedDataSharing(allowDataSharing)
                }
            }
        }

        if (shouldSyncAnalytics) {
            // An empty list shares with all partners, while the single entry "all" filters every
            // partner.
            AppsFlyerLib.getInstance().setSharingFilterForPartners(
                *(if (allowDataSharing) emptyArray<String>() else arrayOf("all"))
            )
            val analytics = FirebaseAnalytics.getInstance(activity)
            AnalyticsConsentUtils.applyConsent(analytics, !allowDataSharing)
        }
        return true
    }

    /**
     * Binds the profile and caches its choice, then saves it (starting the SDK first when needed).
     * A pending choice from updateChoice that differs from [choice] wins and is kept pending.
     */
    override fun updateIdentifier(identifier: String, choice: Boolean) {
        if (updateCcpaConsent(identifier, choice)) {
            if (cachedCcpaConsent == choice) {
                cachedCcpaConsent = null
            }
            profileCache[identifier] = ProfileConsent(cachedCcpaConsent ?: choice)
            loadProfile()
        }
    }

    /** Records the choice as pending and, for the requested profile, caches and saves it. */
    override fun updateChoice(value: Boolean) {
        if (isDestroyed) return
        cachedCcpaConsent = value
        val profile = requestedProfile ?: return
        profileCache[profile] = ProfileConsent(value)
        loadProfile()
    }

    /** Syncs the CCPA and ad-sharing choice for the profile and goes on with any cached save. */
    override fun reconcileAdChoice(identifier: String, choice: Boolean) {
        if (updateCcpaConsent(identifier, choice)) {
            loadProfile()
        }
    }

    override fun getData(): String? = pendingToken.getAndSet(null)

    fun loadProfile() {
        // Nothing runs while stopped, while an SDK start is pending or while a save is still in
        // progress.
        if (isDestroyed || sdkStarting || sessionHolder.unregister != null) return

        // Prefers the active profile when its consent is cached: an active "a" with an entry gives
        // "a". Otherwise it takes the requested profile, and with neither it returns.
        val profileId = activeProfile?.takeIf { it in profileCache } ?: requestedProfile ?: return
        val consent = profileCache[profileId] ?: return
        // The SDK must report the same profile, ignoring case; if not, the SDK is restarted for
        // the profile below.
        val activeProfileReady = activeProfile == profileId &&
            profileId.equals(otSdk.currentActiveProfile, ignoreCase = true)

        if (activeProfileReady) {
            val action = if (consent.allowAll) {
                "Preference Center - Allow All"
            } else {
                "Preference Center - Reject All"
            }
            val callback = ConsentResultCallback(this, profileId, consent)
            val queueState = sessionHolder

            val context = queueState.context
            // Finds the current profile's preference file through the SDK's multi-profile map, and
            // falls back to the default file when the map is absent, unparseable or has no entry.
            val masterPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                0
            )
            val masterSdk = queueState.otSdk
            val lastProfile = masterSdk.currentActiveProfile
            val profileMapJson = masterPreferences.getString("OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP", null)
            val activeProfilePreferenceFile = runCatching {
                JSONObject(profileMapJson ?: "").optString(lastProfile)
            }.getOrNull()?.takeIf { it.isNotEmpty() }

            val activePreferences = activeProfilePreferenceFile?.let {
                context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_USER.$it", 0)
            } ?: masterPreferences

            // The worker id from before the save is kept, so that an id left by an earlier save is
            // not followed.
            val workerIdBefore = activePreferences.getString("OT_CMP_SDK_LAST_WORKER_ID", null)
            val consentState = CompletionFlag()
            val workState = CompletionFlag()
            val cleanup = SessionCleanup(queueState, callback)
            val receiver = ConsentUpdateReceiver(profileId, queueState, consentState, workState, callback)
            val settleAction = SettleAction()

            // The receiver and unregister are set before saveConsent, so a broadcast sent during
            // the save is caught and new loads are blocked.
            context.registerReceiver(receiver, IntentFilter("OTConsentUpdated"), 4)
            val closeStaleUi = UnregisterAction(queueState, cleanup, receiver, settleAction)
            queueState.unregister = closeStaleUi
            masterSdk.saveConsent(action)

            // Only a worker id that changed during saveConsent is followed
            val workerId = activePreferences.getString("OT_CMP_SDK_LAST_WORKER_ID", null)
                ?.takeIf { it != workerIdBefore }
                ?.let { runCatching { UUID.fromString(it) }.getOrNull() }
            // With no new worker the save counts as failed, and the session is released before the
            // callback, so loadProfile is no longer blocked by it.
            if (workerId == null) {
                queueState.unregister?.invoke()
                queueState.unregister = null
                callback(false)
            } else {
                val workHandle = WorkManager.getInstance(context).getWorkInfoByIdLiveData(workerId)
                val observer = RequestResultHandler(
                    consentState,
                    workState,
                    queueState,
                    cleanup,
                    callback,
                )
                // settleAction was already handed to the unregister action, so that action sees
                // this task through the same object.
                settleAction.task = WorkerCancelTask(workHandle, observer)
                workHandle.observeForever(observer)
            }
            return
        }

        // Marks a start in progress and clears the active profile, so no save happens until
        // activation succeeds.
        sdkStarting = true
        activeProfile = null
        val profileSyncParams = OTProfileSyncParams.OTProfileSyncParamsBuilder.newInstance()
            .setIdentifier(profileId)
            .build()
        val sdkParams = OTSdkParams.SdkParamsBuilder.newInstance()
            .setProfileSyncParams(profileSyncParams)
            .build()
        // Starts the SDK with profile sync for profileId in the device language, and EventPair
        // carries this controller and the profile id.
        otSdk.startSDK(
            host.domainUrl,
            host.domainId,
            Locale.getDefault().language,
            sdkParams,
            EventPair(this, profileId),
        )
    }
}
