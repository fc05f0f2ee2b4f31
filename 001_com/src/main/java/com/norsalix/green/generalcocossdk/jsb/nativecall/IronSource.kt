/*
 * Bridges the ad wrapper for native callers. Setting up ads, loading rewarded video and showing it
 * are launched on the wrapper, while the advertiser id and rewarded availability are read at once.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import rewardedads.IronSourceHandle

object IronSource : ScopedNativeCall<IronSourceHandle>() {
    @JvmStatic
    fun advertiserId(): String? = getWrapper()?.let {
        // getAdvertisingIdInfo runs on the calling thread, and any exception it throws becomes
        // null, just as a missing wrapper does.
        it.getAdvertisingId()
    }

    @JvmStatic
    fun requestAdsId() {
        launch { getWrapper()?.fetchAdvertisingIdWithTimeout() }
    }

    @JvmStatic
    fun initAds(params: String) {
        launch { getWrapper()?.initializeSdk(params) }
    }

    @JvmStatic
    fun loadRewardedVideo(params: String) {
        launch { getWrapper()?.loadAdvertisementParams(params) }
    }

    /**
     * Returns false when no wrapper exists, when no rewarded ad is held yet, or when the held
     * MaxRewardedAd is not ready to show.
     */
    @JvmStatic
    fun rewardedVideoAvailability() = getWrapper()?.let {
        it.isAdReady()
    } == true

    @JvmStatic
    fun showRewardedVideo(params: String?) {
        launch { getWrapper()?.loadVideo(params) }
    }
}
