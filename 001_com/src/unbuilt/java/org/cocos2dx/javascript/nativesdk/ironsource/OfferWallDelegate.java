/*
 * Relays ironSource offerwall events to the shared ReflectionWrapper, which turns them into script
 * calls; IronSourceWrapper.initOfferWallDelegate registers an instance with the SDK.
 */
package org.cocos2dx.javascript.nativesdk.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import org.cocos2dx.javascript.nativesdk.jsb.ReflectionWrapper;

public class OfferWallDelegate implements OfferwallListener {
    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError error) {
        ReflectionWrapper.getInstance().onGetOfferwallCreditsFailed(error);
    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        ReflectionWrapper.getInstance().onOfferwallAdCredited(credits, totalCredits, totalCreditsFlag);
        return true;
    }

    @Override
    public void onOfferwallAvailable(boolean available) {
        ReflectionWrapper.getInstance().onOfferwallAvailable(available);
    }

    @Override
    public void onOfferwallClosed() {
        ReflectionWrapper.getInstance().onOfferwallClosed();
    }

    @Override
    public void onOfferwallOpened() {
        ReflectionWrapper.getInstance().onOfferwallOpened();
    }

    @Override
    public void onOfferwallShowFailed(IronSourceError error) {
        ReflectionWrapper.getInstance().onOfferwallShowFailed(error);
    }
}
