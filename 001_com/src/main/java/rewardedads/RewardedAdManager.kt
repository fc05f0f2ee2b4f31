/*
 * Wraps one MAX rewarded ad instance. Construction registers a single event forwarder for both
 * callbacks. loadAd applies extra parameters and then requests a load, and showAd shows only a
 * loaded ad. After clearListeners, SDK events no longer reach the sink.
 */
package rewardedads

import android.app.Activity

import com.applovin.mediation.ads.MaxRewardedAd

import adevents.RewardedEventSink

/**
 * Loads and shows the rewarded ad of one ad unit and forwards its events to [RewardedEventSink].
 */
class RewardedAdManager(
    adUnitId: String,
    private val activity: Activity,
) {
    private val rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity)

    init {
        val forwarder = RewardedAdEventForwarder()
        rewardedAd.setListener(forwarder)
        rewardedAd.setRevenueListener(forwarder)
    }

    fun clearListeners() {
        rewardedAd.setListener(null)
        rewardedAd.setRevenueListener(null)
    }

    fun isReady(): Boolean = rewardedAd.isReady

    fun loadAd(extraParams: List<AdvertisementExtraParameter>?) {
        // Parameters are set before loadAd so this request carries them. A null list loads without
        // setting any.
        extraParams?.forEach { param ->
            rewardedAd.setExtraParameter(param.key, param.value)
        }
        rewardedAd.loadAd()
    }

    fun showAd(params: ShowRewardedVideoParams?) {
        // When the ad is not loaded the SDK is not called. The sink gets a display failure with a
        // fixed message instead.
        if (!isReady()) {
            RewardedEventSink.onAdDisplayFailed("Rewarded video is not ready")
            return
        }

        rewardedAd.showAd(
            params?.placement,
            params?.customData,
            activity
        )
    }
}
