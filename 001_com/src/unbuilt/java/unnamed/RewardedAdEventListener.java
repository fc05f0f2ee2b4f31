/*
 * Turns rewarded ad lifecycle and revenue callbacks into events on the shared IronSourceLogs
 * instance, each named under the nsdk.ads.video prefix. Most callbacks send the ad converted to
 * JSON. Load failures send only the error message, display failures go through a separate
 * displayFailed call, and rewards send a composite object.
 */
package unnamed;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import org.json.JSONObject;

public final class RewardedAdEventListener implements MaxRewardedAdListener, MaxAdRevenueListener {
  @Override
  public void onAdClicked(final MaxAd ad) {
    IronSourceLogs.INSTANCE.emit("nsdk.ads.video.clicked", MaxAdJsonConverter.toJson(ad));
  }

  @Override
  public void onAdDisplayed(final MaxAd ad) {
    IronSourceLogs.INSTANCE.emit("nsdk.ads.video.opened", MaxAdJsonConverter.toJson(ad));
  }

  @Override
  public void onAdHidden(final MaxAd ad) {
    IronSourceLogs.INSTANCE.emit("nsdk.ads.video.closed", MaxAdJsonConverter.toJson(ad));
  }

  @Override
  public void onAdLoaded(final MaxAd ad) {
    IronSourceLogs.INSTANCE.emit("nsdk.ads.video.loaded", MaxAdJsonConverter.toJson(ad));
  }

  @Override
  public void onAdDisplayFailed(final MaxAd ad, final MaxError maxError) {
    // Unlike the other callbacks, this does not emit a named event; only the error message is
    // passed on.
    IronSourceLogs.INSTANCE.displayFailed(maxError.getMessage());
  }

  @Override
  public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
    IronSourceLogs.INSTANCE.emit("nsdk.ads.video.failedToLoad", maxError.getMessage());
  }

  @Override
  public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
    // Builds an object shaped {ad, reward: {label, amount}}. JSONObject.put declares a checked
    // JSONException, which the catch rethrows unchanged without the method declaring it.
    try {
      final JSONObject data = new JSONObject();
      data.put("ad", MaxAdJsonConverter.toJson(ad));
      final JSONObject rewardJson = new JSONObject();
      rewardJson.put("label", reward.getLabel());
      rewardJson.put("amount", reward.getAmount());
      data.put("reward", rewardJson);
      IronSourceLogs.INSTANCE.emit("nsdk.ads.video.rewarded", data);
    } catch (final Throwable error) {
      // The throw keyword only satisfies the compiler; sneakyThrow always throws before it could
      // return.
      throw sneakyThrow(error);
    }
  }

  @Override
  public void onAdRevenuePaid(final MaxAd ad) {
    IronSourceLogs.INSTANCE.emit("nsdk.ads.video.paid", MaxAdJsonConverter.toJson(ad));
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }
}
