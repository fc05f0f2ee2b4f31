/*
 * Bridges MAX rewarded-ad and revenue callbacks to RewardedEventSink. Each ad is converted through
 * AdJsonMapper, so the sink receives JSON rather than SDK objects. One instance serves as both the
 * ad listener and the revenue listener. The two failure callbacks pass only the error message
 * string.
 */
package rewardedads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

import org.json.JSONObject

import adevents.RewardedEventSink

internal class RewardedAdEventForwarder :
    MaxRewardedAdListener,
    MaxAdRevenueListener {

    override fun onAdLoaded(ad: MaxAd) {
        RewardedEventSink.onAdLoaded(AdJsonMapper.adToJson(ad))
    }

    override fun onAdDisplayed(ad: MaxAd) {
        RewardedEventSink.onAdDisplayed(AdJsonMapper.adToJson(ad))
    }

    override fun onAdHidden(ad: MaxAd) {
        RewardedEventSink.onAdHidden(AdJsonMapper.adToJson(ad))
    }

    override fun onAdClicked(ad: MaxAd) {
        RewardedEventSink.onAdClicked(AdJsonMapper.adToJson(ad))
    }

    /**
     * The ad unit id is not forwarded, so the sink learns only the message.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        RewardedEventSink.onAdLoadFailed(error.message)
    }

    override fun onAdDisplayFailed(ad: MaxAd, mediaError: MaxError) {
        RewardedEventSink.onAdDisplayFailed(mediaError.message)
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        RewardedEventSink.onAdRevenuePaid(AdJsonMapper.adToJson(ad))
    }

    override fun onUserRewarded(
        ad: MaxAd,
        reward: MaxReward,
    ) {
        // This payload nests the ad JSON and reward JSON under "ad" and "reward". The other ad
        // events send the ad JSON at the top level.
        RewardedEventSink.onUserRewarded(
            JSONObject().apply {
                put("ad", AdJsonMapper.adToJson(ad))
                put("reward", AdJsonMapper.rewardToJson(reward))
            }
        )
    }
}
