/*
 * Relays each ironSource banner callback to the shared ReflectionWrapper, which turns it into a
 * script call for the game's JavaScript side. IronSourceWrapper.loadBanner attaches a new instance
 * of this class to every banner it creates.
 */
package org.cocos2dx.javascript.nativesdk.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import org.cocos2dx.javascript.nativesdk.jsb.ReflectionWrapper;

public class BannerDelegate implements BannerListener {

    @Override
    public void onBannerAdClicked() {
        ReflectionWrapper.getInstance().onBannerAdClicked();
    }

    @Override
    public void onBannerAdLeftApplication() {
        ReflectionWrapper.getInstance().onBannerAdLeftApplication();
    }

    /**
     * Only the error's code reaches the script side; ReflectionWrapper.onBannerAdLoadFailed reads
     * nothing else from it.
     */
    @Override
    public void onBannerAdLoadFailed(IronSourceError error) {
        ReflectionWrapper.getInstance().onBannerAdLoadFailed(error);
    }

    @Override
    public void onBannerAdLoaded() {
        ReflectionWrapper.getInstance().onBannerAdLoaded();
    }

    @Override
    public void onBannerAdScreenDismissed() {
        ReflectionWrapper.getInstance().onBannerAdScreenDismissed();
    }

    @Override
    public void onBannerAdScreenPresented() {
        ReflectionWrapper.getInstance().onBannerAdScreenPresented();
    }
}
