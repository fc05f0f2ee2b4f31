/*
 * Delivers native events to the game's JavaScript by building a script call string for each event
 * and running it through Cocos2dxJavascriptJavaBridge.evalString on the GL thread. String
 * arguments go through quote so they become JS string literals, while ints, longs and booleans are
 * concatenated as Java prints them, which is valid JS. init(Cocos2dxActivity) must run before any
 * event method, since evalString needs the stored activity to reach the GL thread. Every event
 * method returns before its script has run.
 */
package org.cocos2dx.javascript.nativesdk.jsb;

import com.ironsource.mediationsdk.logger.IronSourceError;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ReflectionWrapper {

    /**
     * Stays null until init is called; an evalString before then throws NullPointerException.
     */
    private Cocos2dxActivity activity = null;
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static ReflectionWrapper instance;

    public static ReflectionWrapper getInstance() {
        if (instance == null) {
            instance = new ReflectionWrapper();
        }
        return instance;
    }

    public void didFailRegisterPushNotifications() {
        evalString("nsdk.push.didFailRegisterPushNotifications()");
    }

    private static String quote(String value) {
        // String.valueOf maps null to the text "null", so a null argument arrives in the script as
        // the string "null", not as null.
        String text = String.valueOf(value);
        // A capacity of length + 2 fits the case with no escapes plus the two quotes; the builder
        // grows as escapes are added.
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * The script receives placement first, then reward, then amount, matching the order
     * RewardedVideoDelegate passes them.
     */
    public void didReceiveRewardForPlacement(String placement, String reward, int amount) {
        String reward_ = quote(reward);
        String placement_ = quote(placement);
        evalString("nsdk.ads.video.didReceiveRewardForPlacement(" + placement_ + "," + reward_ + "," + amount +
                ")");
    }

    public void didRegisterPushNotifications(String regid) {
        String regid_ = quote(regid);
        evalString("nsdk.push.didRegisterPushNotifications(" + regid_ + ")");
    }

    /**
     * Posts the script to the GL thread, where the Cocos JavaScript engine runs, rather than
     * evaluating it on the calling thread; the method returns before the script has run.
     */
    public void evalString(final String script) {
        activity.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /**
     * Errors are sent as bare numbers, while the success variant sends the JSON text as a quoted
     * string that scripts must parse themselves.
     */
    public void fbFriendsRequestError(int code) {
        evalString("nsdk.fb.friendsRequestError(" + code + ")");
    }

    public void fbFriendsRequestSuccess(String json) {
        String json_ = quote(json);
        evalString("nsdk.fb.friendsRequestSuccess(" + json_ + ")");
    }

    public void fbInviteCancelled() {
        evalString("nsdk.fb.inviteCancelled()");
    }

    public void fbInviteError() {
        evalString("nsdk.fb.inviteError()");
    }

    public void fbInviteSuccess() {
        evalString("nsdk.fb.inviteSuccess()");
    }

    public void fbLoginCancelled() {
        evalString("nsdk.fb.logInCancelled()");
    }

    public void fbLoginError() {
        evalString("nsdk.fb.logInError()");
    }

    public void fbLoginSuccess(String userId, String token) {
        String userId_ = quote(userId);
        String token_ = quote(token);
        evalString("nsdk.fb.logInSuccess(" + userId_ + "," + token_ + ")");
    }

    public void fbProfileRequestError(int code) {
        evalString("nsdk.fb.profileRequestError(" + code + ")");
    }

    public void fbProfileRequestSuccess(String json) {
        String json_ = quote(json);
        evalString("nsdk.fb.profileRequestSuccess(" + json_ + ")");
    }

    public void fbShareCancelled() {
        evalString("nsdk.fb.shareCancelled()");
    }

    public void fbShareError() {
        evalString("nsdk.fb.shareError()");
    }

    public void fbShareSuccess() {
        evalString("nsdk.fb.shareSuccess()");
    }

    public void googleGamesLogInError() {
        evalString("nsdk.gg.logInError()");
    }

    public void googleGamesLogInSuccess(String email, String tokenId) {
        String email_ = quote(email);
        String tokenId_ = quote(tokenId);
        evalString("nsdk.gg.logInSuccess(" + email_ + "," + tokenId_ + ")");
    }

    public void init(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    public void interstitialDidFailToLoad() {
        evalString("nsdk.ads.interstitial.didFailToLoad()");
    }

    public void interstitialDidLoad() {
        evalString("nsdk.ads.interstitial.didLoad()");
    }

    public void onBannerAdClicked() {
        evalString("nsdk.ads.banner.didClick()");
    }

    public void onBannerAdLeftApplication() {
        evalString("nsdk.ads.banner.willLeaveApplication()");
    }

    /**
     * Only the numeric error code is sent; for example, code 7 produces
     * nsdk.ads.banner.didFailToLoadWithError(7). The other error callbacks below follow the same
     * pattern.
     */
    public void onBannerAdLoadFailed(IronSourceError error) {
        evalString("nsdk.ads.banner.didFailToLoadWithError(" + error.getErrorCode() + ")");
    }

    public void onBannerAdLoaded() {
        evalString("nsdk.ads.banner.didLoad()");
    }

    public void onBannerAdScreenDismissed() {
        evalString("nsdk.ads.banner.didDismissScreen()");
    }

    public void onBannerAdScreenPresented() {
        evalString("nsdk.ads.banner.willPresentScreen()");
    }

    public void onGetOfferwallCreditsFailed(IronSourceError error) {
        evalString("nsdk.ads.offerwall.didFailToReceiveCreditsWithError(" + error.getErrorCode() + ")");
    }

    public void onInterstitialAdClicked() {
        evalString("nsdk.ads.interstitial.didClick()");
    }

    public void onInterstitialAdClosed() {
        evalString("nsdk.ads.interstitial.didClose()");
    }

    public void onInterstitialAdOpened() {
        evalString("nsdk.ads.interstitial.didOpen()");
    }

    public void onInterstitialAdShowFailed(IronSourceError error) {
        evalString("nsdk.ads.interstitial.didFailToShowWithError(" + error.getErrorCode() + ")");
    }

    public void onInterstitialAdShowSucceeded() {
        evalString("nsdk.ads.interstitial.didShow()");
    }

    /**
     * totalCreditsFlag is left out of the script; with credits 5 and totalCredits 120 the script
     * is nsdk.ads.offerwall.didReceiveCredits(5,120).
     */
    public void onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        evalString("nsdk.ads.offerwall.didReceiveCredits(" + credits + "," + totalCredits + ")");
    }

    /**
     * A Java boolean concatenates as true or false, giving for example
     * hasChangedAvailability(true).
     */
    public void onOfferwallAvailable(boolean isAvailable) {
        evalString("nsdk.ads.offerwall.hasChangedAvailability(" + isAvailable + ")");
    }

    public void onOfferwallClosed() {
        evalString("nsdk.ads.offerwall.didClose()");
    }

    public void onOfferwallOpened() {
        evalString("nsdk.ads.offerwall.didShow()");
    }

    public void onOfferwallShowFailed(IronSourceError error) {
        evalString("nsdk.ads.offerwall.didFailToShowWithError(" + error.getErrorCode() + ")");
    }

    /**
     * The regex \\n matches a literal backslash followed by n, so escaped newline sequences are
     * removed from the JSON text before quoting; for example, a value a\nb in the JSON becomes ab.
     * json must be non-null, because replaceAll is called on it directly, unlike the other quoted
     * arguments.
     */
    public void productsRequested(String json) {
        String param = quote(json.replaceAll("\\\\n", ""));
        evalString("nsdk.store.productsRequested(" + param + ")");
    }

    public void requestProductsFail() {
        evalString("nsdk.store.requestProductsFail()");
    }

    public void rewardedVideoDidClose() {
        evalString("nsdk.ads.video.didClose()");
    }

    public void rewardedVideoDidEnd() {
        evalString("nsdk.ads.video.didEnd()");
    }

    public void rewardedVideoDidFailToShow() {
        evalString("nsdk.ads.video.didFailToShow()");
    }

    public void rewardedVideoDidOpen() {
        evalString("nsdk.ads.video.didOpen()");
    }

    public void rewardedVideoDidStart() {
        evalString("nsdk.ads.video.didStart()");
    }

    public void rewardedVideoHasChangedAvailability(boolean available) {
        evalString("nsdk.ads.video.hasChangedAvailability(" + available + ")");
    }

    /**
     * Each transaction-state call sends only the quoted product id; for product x,
     * transactionFailed sends transactionFailed("x").
     */
    public void transactionCancelled(String productId) {
        String productId_ = quote(productId);
        evalString("nsdk.store.transactionCancelled(" + productId_ + ")");
    }

    public void transactionDeferred(String productId) {
        String productId_ = quote(productId);
        evalString("nsdk.store.transactionDeferred(" + productId_ + ")");
    }

    public void transactionFailed(String productId) {
        String productId_ = quote(productId);
        evalString("nsdk.store.transactionFailed(" + productId_ + ")");
    }

    /**
     * The script gets productId, purchaseDate, transaction id and receipt in that order, with
     * purchaseDate written as a bare integer.
     */
    public void transactionPurchased(String productId, long purchaseDate, String transaction, String receipt) {
        String transactionId_ = quote(transaction);
        String productId_ = quote(productId);
        String receipt_ = quote(receipt);
        evalString("nsdk.store.transactionPurchased(" + productId_ + "," + purchaseDate + "," + transactionId_ + "," + receipt_ + ")");
    }

    public void transactionPurchasing(String productId) {
        String productId_ = quote(productId);
        evalString("nsdk.store.transactionPurchasing(" + productId_ + ")");
    }

    public void transactionRestored(String productId) {
        String productId_ = quote(productId);
        evalString("nsdk.store.transactionRestored(" + productId_ + ")");
    }
}
