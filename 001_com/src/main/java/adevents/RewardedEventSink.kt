package adevents

import app.jsbridge.JsBridgeBase
import org.json.JSONObject

/**
 * Sends the rewarded-ad results to the script under nsdk.ads.*: the module's own answers through
 * [instance], the ad's callbacks through the companion functions.
 */
class RewardedEventSink private constructor() : JsBridgeBase() {

    /** The SDK finished initialising; [provider] is the mediation provider it started with. */
    fun logInfo(provider: String) {
        callJs("nsdk.ads.onInitSuccess", provider)
    }

    /** The init parameters could not be read. */
    fun logWarning(message: String) {
        callJs("nsdk.ads.onInitError", message)
    }

    /** The load parameters could not be read. */
    fun logError(message: String) {
        callJs("nsdk.ads.video.failedToLoad", message)
    }

    fun logShowError(message: String) {
        callJs(SHOW_FAILED, message)
    }

    /** A missing id is sent as null. */
    fun reportAdvertisingId(advertisingId: String?) {
        callJs("nsdk.ads.onAdsIdReceived", advertisingId ?: JSONObject.NULL)
    }

    private fun send(functionName: String, vararg args: Any) {
        callJs(functionName, *args)
    }

    companion object {
        private const val SHOW_FAILED = "nsdk.ads.video.failedToShow"

        val instance = RewardedEventSink()

        fun onAdLoaded(ad: JSONObject) = instance.send("nsdk.ads.video.loaded", ad)

        fun onAdLoadFailed(message: String) = instance.send("nsdk.ads.video.failedToLoad", message)

        fun onAdDisplayed(ad: JSONObject) = instance.send("nsdk.ads.video.opened", ad)

        fun onAdDisplayFailed(message: String) = instance.send(SHOW_FAILED, message)

        fun onAdHidden(ad: JSONObject) = instance.send("nsdk.ads.video.closed", ad)

        fun onAdClicked(ad: JSONObject) = instance.send("nsdk.ads.video.clicked", ad)

        /** [data] is {ad, reward: {label, amount}}. */
        fun onUserRewarded(data: JSONObject) = instance.send("nsdk.ads.video.rewarded", data)

        fun onAdRevenuePaid(ad: JSONObject) = instance.send("nsdk.ads.video.paid", ad)
    }
}
