/*
 * Wraps the AppsFlyer SDK as a session module. The constructor configures and starts the SDK
 * singleton, registering a deep link handler and a conversion listener; getDeviceKey and
 * getSessionKey later read the values these two have captured. fetchSession logs events, and
 * uploadSession builds an invite link from a JSON parameter string, with the result reaching the
 * JS side through LinkGenerationListener or JsBridge.onLinkFailed. stop clears the stored deep
 * link, so getDeviceKey returns null until the SDK reports a new one.
 */
package appsflyer

import android.app.Activity
import android.content.Intent
import app.jsbridge.JsBridge
import com.appsflyer.AppsFlyerLib
import com.appsflyer.share.ShareInviteHelper
import com.norsalix.green.generalcocossdk.AppsFlyerInitParams
import com.norsalix.green.generalcocossdk.BaseSdkModule
import com.norsalix.green.generalcocossdk.jsb.nativecall.AppsFlyer

class AppsFlyerBridge(activity: Activity, initParams: AppsFlyerInitParams) : BaseSdkModule(activity), SessionApi {

    private val deepLinkHandler = DeepLinkHandler()
    private val conversionListener = AppsFlyerConversionHandler()

    /**
     * All configuration, including the customer user ID and the deep link subscription, is applied
     * before start, so the session that start begins already uses it.
     */
    init {
        val sdk = AppsFlyerLib.getInstance()
        sdk.setCustomerUserId(getInstallId())
        sdk.init(initParams.key, conversionListener, activity)
        // The SDK takes this value in seconds, so sessions are counted at most once a minute.
        sdk.setMinTimeBetweenSessions(60)
        sdk.setAppInviteOneLink(initParams.oneLink)
        sdk.subscribeForDeepLink(deepLinkHandler)
        sdk.start(activity, initParams.key, AppsFlyerInitListener())
    }

    override fun start() = Unit

    override fun stop() {
        deepLinkHandler.clearDeepLink()
    }

    override fun getSessionKey(): String? = conversionListener.getConversionData()

    override suspend fun fetchSession(paramKey: String, event: String?) {
        AppsFlyerLib.getInstance().logEvent(activity, paramKey, parseJsonToMap(event))
    }

    /**
     * Despite the name, this replaces the customer user ID set from getInstallId in init with the
     * given userId.
     */
    override fun clearSession(userId: String) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId)
    }

    override suspend fun uploadSession(params: String, brand: String?, channel: String?, creative: String?) {
        val data = parseJsonToMap(params)
        // If params cannot be parsed into a map, the JS side is told the link failed and no link
        // request is made.
        if (data == null) {
            JsBridge.onLinkFailed()
            return
        }

        val shareHelper = ShareInviteHelper.generateInviteUrl(activity).apply {
            channel?.let { setChannel(it) }
            brand?.let { setCampaign(it) }
            creative?.let { setBrandDomain(it) }
            // Each key must be a String or the cast throws, and each value is sent as its
            // toString() text.
            data.forEach { entry -> addParameter(entry.key as String, entry.value.toString()) }
        }

        // The link arrives asynchronously, and LinkGenerationListener forwards it to JsBridge.
        shareHelper.generateLink(activity, LinkGenerationListener())
    }

    override fun getId(): String? = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)

    override fun getDeviceKey(): String? = deepLinkHandler.deepLink

    override fun onDestroy() {
        AppsFlyer.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        // Replaces the activity's stored intent, so later reads of activity.intent see the newest
        // one.
        activity.intent = intent
    }
}
