/*
 * Forwards ironSource interstitial callbacks to the shared ReflectionWrapper so they reach the
 * script side; IronSourceWrapper.initInterstitialDelegate registers one instance globally with the
 * SDK.
 */
package org.cocos2dx.javascript.nativesdk.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import org.cocos2dx.javascript.nativesdk.jsb.ReflectionWrapper;

public class InterstitialDelegate implements InterstitialListener {

    @Override
    public void onInterstitialAdClicked() {
        ReflectionWrapper.getInstance().onInterstitialAdClicked();
    }

    @Override
    public void onInterstitialAdClosed() {
        ReflectionWrapper.getInstance().onInterstitialAdClosed();
    }

    /**
     * The error is dropped here, so the script side learns only that loading failed, with no code.
     */
    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
        ReflectionWrapper.getInstance().interstitialDidFailToLoad();
    }

    @Override
    public void onInterstitialAdOpened() {
        ReflectionWrapper.getInstance().onInterstitialAdOpened();
    }

    /**
     * The SDK's "ready" callback is reported to scripts as "did load".
     */
    @Override
    public void onInterstitialAdReady() {
        ReflectionWrapper.getInstance().interstitialDidLoad();
    }

    /**
     * Unlike load failures, show failures pass the error on so its code can be sent to scripts.
     */
    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        ReflectionWrapper.getInstance().onInterstitialAdShowFailed(error);
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        ReflectionWrapper.getInstance().onInterstitialAdShowSucceeded();
    }
}
