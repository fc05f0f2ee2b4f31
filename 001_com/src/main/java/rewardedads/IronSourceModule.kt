/*
 * Connects script-side JSON calls to rewarded ads served through the AppLovin MAX SDK. Each
 * suspend entry point decodes its JSON on Dispatchers.Default and reports parse failures to
 * RewardedEventSink instead of throwing. loadAdvertisementParams must run before loadVideo,
 * because it creates the single videoAd that isAdReady and loadVideo read. initializeSdk uses the
 * initializing flag to skip repeated starts, and clears it on a parse failure or in the SDK
 * completion callback.
 */
package rewardedads

import adevents.RewardedEventSink
import android.app.Activity
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.norsalix.green.generalcocossdk.BaseJsbModule
import com.norsalix.green.generalcocossdk.jsb.nativecall.IronSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class IronSourceModule(
    activity: Activity,
    private val appKey: String
) : BaseJsbModule(activity), IronSourceHandle {

    /**
     * Volatile so that a reset made inside the SDK completion callback is seen by later
     * initializeSdk calls.
     */
    @Volatile
    private var initializing = false

    /**
     * Null until the first successful loadAdvertisementParams; each later successful call replaces
     * it.
     */
    private var videoAd: RewardedAdManager? = null

    override suspend fun loadAdvertisementParams(jsonString: String?) {
        val params = jsonString?.let {
            withContext(Dispatchers.Default) {
                runCatching {
                    BaseJsbModule.json.decodeFromString(LoadAdvertisementParams.serializer(), it)
                }.getOrNull()
            }
        }
        // Null covers both a missing payload and a decode error, and either one leaves the
        // existing videoAd in place.
        if (params == null) {
            RewardedEventSink.instance.logError("Failed to parse json")
            return
        }
        videoAd?.clearListeners()
        videoAd = RewardedAdManager(
            adUnitId = params.key,
            activity = activity
        ).also { it.loadAd(params.params) }
    }

    override fun isAdReady(): Boolean {
        return videoAd?.isReady() == true
    }

    override suspend fun initializeSdk(jsonString: String?) {
        if (initializing) return
        initializing = true

        val params = jsonString?.let {
            withContext(Dispatchers.Default) {
                runCatching {
                    BaseJsbModule.json.decodeFromString(InitAdsParams.serializer(), it)
                }.getOrNull()
            }
        }
        if (params == null) {
            RewardedEventSink.instance.logWarning("Failed to parse json")
            // Reset here so that a later call with valid JSON can try again.
            initializing = false
            return
        }

        // Inverted: sellAllowed=false sets do-not-sell to true.
        AppLovinPrivacySettings.setDoNotSell(!params.sellAllowed, activity)

        val initializationConfig = AppLovinSdkInitializationConfiguration
            .builder(appKey, activity)
            .setMediationProvider(AppLovinMediationProvider.MAX)
            .build()

        val sdk = AppLovinSdk.getInstance(activity)
        sdk.settings.setUserIdentifier(params.userId)

        sdk.initialize(initializationConfig) {
            // On success the flag is cleared only here, so calls made while the SDK is starting
            // return early.
            initializing = false
            RewardedEventSink.instance.logInfo(AppLovinMediationProvider.MAX)
        }
    }

    override fun getAdvertisingId(): String? {
        return runCatching {
            AdvertisingIdClient.getAdvertisingIdInfo(activity).id
        }.getOrNull()
    }

    override suspend fun fetchAdvertisingIdWithTimeout() {
        val advertisingId = withContext(Dispatchers.IO) {
            try {
                // Gives up after 5 seconds and yields null; runInterruptible lets the timeout
                // interrupt the blocking lookup.
                withTimeoutOrNull(5_000L) {
                    runInterruptible {
                        AdvertisingIdClient.getAdvertisingIdInfo(activity).id
                    }
                }
            } catch (_: Exception) {
                // Lookup failures also become null, so reportAdvertisingId runs in every case.
                null
            }
        }
        RewardedEventSink.instance.reportAdvertisingId(advertisingId)
    }

    override fun onDestroy() {
        IronSource.onDestroy()
    }

    override suspend fun loadVideo(jsonString: String?) {
        // A missing payload is still passed on to the ad as null; only a payload that fails to parse stops here.
        val params = jsonString?.let {
            withContext(Dispatchers.Default) {
                runCatching {
                    BaseJsbModule.json.decodeFromString(ShowRewardedVideoParams.serializer(), it)
                }.getOrNull()
            } ?: run {
                RewardedEventSink.instance.logShowError("Failed to parse json")
                // Returns from loadVideo itself, not only from the lambda.
                return
            }
        }

        val video = videoAd
        if (video != null) {
            video.showAd(params)
        } else {
            // Showing before any load only logs an error.
            RewardedEventSink.instance.logShowError("Video is null")
        }
    }

    companion object
}
