/*
 * Wraps the AppsFlyer SDK. init registers a conversion delegate and starts the SDK with the stored
 * activity. logEvent turns a JSON string of event values into a map before logging it. init must
 * run first, because logEvent passes the stored activity.
 */
package org.cocos2dx.javascript.nativesdk.appsflyer;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.nativesdk.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerWrapper {

    private static AppsFlyerWrapper instance;
    private AppActivity activity;

    public static AppsFlyerWrapper getInstance(){
        if(instance == null){
            instance = new AppsFlyerWrapper();
        }
        return instance;
    }

    public void init(AppActivity activity){
        this.activity = activity;
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", new AppsFlyerConversionDelegate(), this.activity);
        AppsFlyerLib.getInstance().start(this.activity);
    }

    /**
     * A null or unparsable eventValues still logs the event, with null values; a parse failure is
     * only written to the debug log.
     */
    public void logEvent(final String eventName, final String eventValues){
        Map<String, Object> values = null;
        if(eventValues != null) {
            try {
                JSONObject json = new JSONObject(eventValues);
                values = Utils.getInstance().toMap(json);
            }catch(JSONException e){
                Log.d("AppsFlyer", "json parse error");
            }
        }
        AppsFlyerLib.getInstance().logEvent(
                activity,
                eventName,
                values);
    }

    /**
     * Only forwards the id to AppsFlyerLib.setCustomerUserId; nothing is stored here.
     */
    public void setAfUserId(String afUserId){
        AppsFlyerLib.getInstance().setCustomerUserId(afUserId);
    }
}
