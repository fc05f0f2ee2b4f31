/*
 * A flat set of static entry points. Each one fetches a service singleton through getInstance()
 * and passes its arguments on unchanged, so callers need no object references and any return value
 * comes straight from that service. Store, AppsFlyer, Firebase, Facebook, Google Games,
 * notification, ironSource and vibration calls all pass through here. ReflectionWrapper holds the
 * matching script calls for asynchronous events such as purchases, logins and ads.
 */
package org.cocos2dx.javascript.nativesdk.jsb;

import java.util.Arrays;

import org.cocos2dx.javascript.nativesdk.Utils;
import org.cocos2dx.javascript.nativesdk.appsflyer.AppsFlyerWrapper;
import org.cocos2dx.javascript.nativesdk.facebook.FaceBookWrapper;
import org.cocos2dx.javascript.nativesdk.firebase.FireBaseWrapper;
import org.cocos2dx.javascript.nativesdk.googlegames.GoogleGamesWrapper;
import org.cocos2dx.javascript.nativesdk.ironsource.IronSourceWrapper;
import org.cocos2dx.javascript.nativesdk.notifications.NotificationsWrapper;
import org.cocos2dx.javascript.nativesdk.store.StoreWrapper;

/**
 * Holds no state of its own; all state lives in the singletons reached through getInstance(), so
 * this class imposes no call order.
 */
public class NativeCall {

        public static void requestProducts(String param1) {
            StoreWrapper.getInstance().requestProducts(param1);
        }

        public static void purchase(String param1) {
            StoreWrapper.getInstance().purchase(param1);
        }

        /**
         * Both strings go to AppsFlyerWrapper.logEvent in the same order; any interpretation of
         * param2 happens there.
         */
        public static void logAfEvent(String param1, String param2) {
            AppsFlyerWrapper.getInstance().logEvent(param1, param2);
        }

        public static void setAfUserId(String param1) {
            AppsFlyerWrapper.getInstance().setAfUserId(param1);
        }

        public static void setFirUseId(String param1) {
            FireBaseWrapper.getInstance().setUseId(param1);
        }

        /**
         * Firebase event and crash logging both pass their two strings through in order.
         */
        public static void logFireBaseEvent(String param1, String param2) {
            FireBaseWrapper.getInstance().logEvent(param1, param2);
        }

        public static void logFireBaseCrash(String param1, String param2) {
            FireBaseWrapper.getInstance().logCrash(param1, param2);
        }

        /**
         * These getters return the wrapper's value directly to the caller, unlike fbLogin, which
         * returns nothing.
         */
        public static String fbUserId() {
            return FaceBookWrapper.getInstance().userId();
        }

        public static String fbToken() {
            return FaceBookWrapper.getInstance().token();
        }

        /**
         * Login always asks for exactly the "public_profile" and "user_friends" permissions;
         * callers cannot change this list.
         */
        public static void fbLogin() {
            FaceBookWrapper.getInstance().logIn(Arrays.asList("public_profile", "user_friends"));
        }

        public static void fbLogout() {
            FaceBookWrapper.getInstance().logOut();
        }

        public static boolean hasFbAccessToken() {
            return FaceBookWrapper.getInstance().hasToken();
        }

        public static void fbFriends(String param1) {
            FaceBookWrapper.getInstance().friends(param1);
        }

        public static void fbProfile(String param1) {
            FaceBookWrapper.getInstance().profile(param1);
        }

        public static void fbShareUrl(String param1, String param2) {
            FaceBookWrapper.getInstance().share(param1, param2);
        }

        public static void fbInvite(String param1, String param2) {
            FaceBookWrapper.getInstance().invite(param1, param2);
        }

        /**
         * The Google Games calls follow the same pattern as the Facebook ones: logIn and logOut
         * return nothing, and state is read back through the three getters below.
         */
        public static void googleGamesLogIn() {
            GoogleGamesWrapper.getInstance().logIn();
        }

        public static void googleGamesLogOut() {
            GoogleGamesWrapper.getInstance().logOut();
        }

        public static boolean isLoggedInGoogleGames() {
            return GoogleGamesWrapper.getInstance().isLoggedIn();
        }

        public static String googleGamesEmail() {
            return GoogleGamesWrapper.getInstance().email();
        }

        public static String googleGamesTokenId() {
            return GoogleGamesWrapper.getInstance().tokenId();
        }

        public static void updateTransactions() {
            StoreWrapper.getInstance().updateTransactions();
        }

        public static void registerForPushNotifications() {
            NotificationsWrapper.getInstance().registerForPushNotifications();
        }

        /**
         * The arguments reach NotificationsWrapper.scheduleLocalNotification in the same order: a
         * float, two strings, then an int.
         */
        public static void scheduleLocalNotification(float param1, String param2, String param3, int param4) {
            NotificationsWrapper.getInstance().scheduleLocalNotification(param1, param2, param3, param4);
        }

        public static void deleteNotification(int param1) {
            NotificationsWrapper.getInstance().deleteNotification(param1);
        }

        public static void deleteAllNotifications() {
            NotificationsWrapper.getInstance().deleteAllNotifications();
        }

        public static void finishTransaction(String param1) {
            StoreWrapper.getInstance().finishTransaction(param1);
        }

        public static void initBannerDelegate() {
            IronSourceWrapper.getInstance().initBannerDelegate();
        }

        /**
         * Each of these init calls builds a new listener and registers it with the SDK globally,
         * so it must run before the matching ads are loaded for their events to reach scripts.
         */
        public static void initInterstitialDelegate() {
            IronSourceWrapper.getInstance().initInterstitialDelegate();
        }

        public static void initOfferWallDelegate() {
            IronSourceWrapper.getInstance().initOfferWallDelegate();
        }

        public static void initRewardedVideoDelegate() {
            IronSourceWrapper.getInstance().initRewardedVideoDelegate();
        }

        public static void destroyBanner() {
            IronSourceWrapper.getInstance().destroyBanner();
        }

        /**
         * Banner creation is posted to the UI thread and skipped while an earlier load is still
         * pending; see IronSourceWrapper.loadBanner.
         */
        public static void loadBanner(String param1) {
            IronSourceWrapper.getInstance().loadBanner(param1);
        }

        /**
         * param1 is handed to IronSource.init unchanged. param2 must be a JSON array of ad unit
         * names, and bad JSON only logs an error.
         */
        public static void initIronSource(String param1, String param2) {
            IronSourceWrapper.getInstance().init(param1, param2);
        }

        public static void loadInterstitial() {
            IronSourceWrapper.getInstance().loadInterstitial();
        }

        /**
         * Availability checks ask the SDK synchronously and return its current answer;
         * availability changes also reach scripts as hasChangedAvailability events through the
         * delegates.
         */
        public static boolean offerWallAvailability() {
            return IronSourceWrapper.getInstance().offerWallAvailability();
        }

        public static boolean rewardedVideoAvailability() {
            return IronSourceWrapper.getInstance().rewardedVideoAvailability();
        }

        public static void setIronSourceUserId(String param1) {
            IronSourceWrapper.getInstance().setUserId(param1);
        }

        /**
         * A null placement uses the SDK default for interstitials and the offerwall, but is passed
         * straight through for rewarded video.
         */
        public static void showInterstitial(String param1) {
            IronSourceWrapper.getInstance().showInterstitial(param1);
        }

        public static void showOfferWall(String param1) {
            IronSourceWrapper.getInstance().showOfferWall(param1);
        }

        public static void showRewardedVideo(String param1) {
            IronSourceWrapper.getInstance().showRewardedVideo(param1);
        }

        /**
         * param1 is passed to Utils.vibrate unchanged, and its unit is decided there.
         */
        public static void vibrate(int param1) {
            Utils.getInstance().vibrate(param1);
        }
    }
