package app.device

import android.app.Activity

/**
 * The device-utility module as the flat native-call object [com.norsalix.green.generalcocossdk.jsb.nativecall.Utils]
 * holds it; [PlatformBridge] is the implementation.
 */
interface PlatformApi {
    val activity: Activity

    fun getDeviceName(): String
    fun getInstallId(): String
    fun getTotalMemoryMb(): Int
    fun getVersionCode(): String?
    fun getAndroidId(): String?
    fun copyToClipboard(text: String)
    fun openUrlInWebView(url: String)
    fun openAppSettings()
    fun shareText(text: String, url: String)
    fun goToHome()
    fun openAdUrl(url: String, isDeeplink: Boolean)
    fun destroyAds()
    fun refreshConsent()
    fun vibrate(ms: Long)
    suspend fun fetchItems(json: String?)
    suspend fun requestWithTimeout(paramsJson: String?)
}
