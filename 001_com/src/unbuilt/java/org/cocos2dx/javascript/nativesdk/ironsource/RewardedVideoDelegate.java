/*
 * Translates ironSource rewarded-video callbacks into the matching ReflectionWrapper calls, using
 * the did/has naming the script side expects. IronSourceWrapper.initRewardedVideoDelegate
 * registers an instance with the SDK.
 */
package org.cocos2dx.javascript.nativesdk.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.cocos2dx.javascript.nativesdk.jsb.ReflectionWrapper;

public class RewardedVideoDelegate implements RewardedVideoListener {
    @Override
    public void onRewardedVideoAdClosed() {
        ReflectionWrapper.getInstance().rewardedVideoDidClose();
    }

    @Override
    public void onRewardedVideoAdEnded() {
        ReflectionWrapper.getInstance().rewardedVideoDidEnd();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        ReflectionWrapper.getInstance().rewardedVideoDidOpen();
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        String reward = placement.getRewardName();
        int amount = placement.getRewardAmount();
        String placement_ = placement.getPlacementName();
        ReflectionWrapper.getInstance().didReceiveRewardForPlacement(placement_, reward, amount);
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        ReflectionWrapper.getInstance().rewardedVideoDidFailToShow();
    }

    @Override
    public void onRewardedVideoAdStarted() {
        ReflectionWrapper.getInstance().rewardedVideoDidStart();
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        ReflectionWrapper.getInstance().rewardedVideoHasChangedAvailability(available);
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {

    }
}
