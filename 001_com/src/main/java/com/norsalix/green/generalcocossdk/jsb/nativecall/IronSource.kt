/*
 * Bridges the ad wrapper for native callers. Setting up ads, loading rewarded video and showing it
 * are launched on the wrapper, while the advertiser id and rewarded availability are read at once.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import com.applovin.mediation.ads.MaxRewardedAd
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import unnamed.IronSourceWrapper
import unnamed.IronSourceWrapperImpl

object IronSource : ScopedNativeCall<IronSourceWrapper>() {
    @JvmStatic
    fun advertiserId(): String? = getWrapper()?.let {
        val wrapper = it as IronSourceWrapperImpl
        // getAdvertisingIdInfo runs on the calling thread, and any exception it throws becomes
        // null, just as a missing wrapper does.
        runCatching { AdvertisingIdClient.getAdvertisingIdInfo(wrapper.activity).id }.getOrNull()
    }

    @JvmStatic
    fun requestAdsId() {
        launch { getWrapper()?.requestAdsId() }
    }

    @JvmStatic
    fun initAds(params: String) {
        launch { getWrapper()?.initAds(params) }
    }

    @JvmStatic
    fun loadRewardedVideo(params: String) {
        launch { getWrapper()?.loadRewardedVideo(params) }
    }

    /**
     * Returns false when no wrapper exists, when no rewarded ad is held yet, or when the held
     * MaxRewardedAd is not ready to show.
     */
    @JvmStatic
    fun rewardedVideoAvailability() = getWrapper()?.let {
        val rewardedAd = (it as IronSourceWrapperImpl).rewardedAd
        rewardedAd != null && (rewardedAd.ad as MaxRewardedAd).isReady
    } == true

    @JvmStatic
    fun showRewardedVideo(params: String?) {
        launch { getWrapper()?.showRewardedVideo(params) }
    }
}
