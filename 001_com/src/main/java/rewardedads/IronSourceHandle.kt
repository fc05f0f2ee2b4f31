package rewardedads

/**
 * What the native-call object [com.norsalix.green.generalcocossdk.jsb.nativecall.IronSource] asks
 * of the rewarded-ad module: load = [loadAdvertisementParams], show = [loadVideo], initAds =
 * [initializeSdk], requestAdsId = [fetchAdvertisingIdWithTimeout].
 */
interface IronSourceHandle {
    suspend fun initializeSdk(jsonString: String?)

    suspend fun loadAdvertisementParams(jsonString: String?)

    fun isAdReady(): Boolean

    suspend fun loadVideo(jsonString: String?)

    fun getAdvertisingId(): String?

    suspend fun fetchAdvertisingIdWithTimeout()
}
