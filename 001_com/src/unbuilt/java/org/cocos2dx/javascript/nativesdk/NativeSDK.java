/*
 * Starts the game's native SDK wrappers from the activity and forwards activity lifecycle events
 * to the wrappers that need them. init must run before the other methods, because the wrappers it
 * sets up keep the activity and, for Facebook, the callback managers that onActivityResult later
 * feeds. Each wrapper is its own lazily created singleton, so this class holds no state beyond its
 * own instance.
 */
package org.cocos2dx.javascript.nativesdk;

import android.content.Intent;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.nativesdk.appsflyer.AppsFlyerWrapper;
import org.cocos2dx.javascript.nativesdk.facebook.FaceBookWrapper;
import org.cocos2dx.javascript.nativesdk.firebase.FireBaseWrapper;
import org.cocos2dx.javascript.nativesdk.googlegames.GoogleGamesWrapper;
import org.cocos2dx.javascript.nativesdk.ironsource.IronSourceWrapper;
import org.cocos2dx.javascript.nativesdk.jsb.ReflectionWrapper;
import org.cocos2dx.javascript.nativesdk.notifications.NotificationsWrapper;
import org.cocos2dx.javascript.nativesdk.store.StoreWrapper;

public class NativeSDK {
    private static NativeSDK instance;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static NativeSDK getInstance(){
        if(instance == null){
            instance = new NativeSDK();
        }
        return instance;
    }

    /**
     * Hands the one activity to each wrapper in turn; the AppsFlyer, Facebook, Firebase and Google
     * wrappers store it and use it in later calls.
     */
    public void init(AppActivity activity){
        Utils.getInstance().init(activity);
        StoreWrapper.getInstance().init(activity);
        ReflectionWrapper.getInstance().init(activity);
        FaceBookWrapper.getInstance().init(activity);
        IronSourceWrapper.getInstance().init(activity);
        FireBaseWrapper.getInstance().init(activity);
        NotificationsWrapper.getInstance().init(activity);
        GoogleGamesWrapper.getInstance().init(activity);
        AppsFlyerWrapper.getInstance().init(activity);
    }

    /**
     * Every activity result goes to both wrappers. The Google wrapper acts only on its own request
     * code, while the Facebook wrapper passes every result to all three of its managers.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        FaceBookWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleGamesWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the IronSource wrapper is told about resume and pause.
     */
    public void onResume(){
        IronSourceWrapper.getInstance().onResume();
    }

    public void onPause(){
        IronSourceWrapper.getInstance().onPause();
    }
}
