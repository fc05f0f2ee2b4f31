/*
 * Wraps Firebase analytics and the crashlytics entry g.a(). init passes true to g.a().d and to
 * analytics.b. logCrash rebuilds a report from a message and a '|'-joined stack trace. logEvent
 * turns JSON values into a string-only Bundle. setUseId gives the same id to both. Analytics is
 * fetched from the stored activity, so init must run first.
 */
package org.cocos2dx.javascript.nativesdk.firebase;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.g;
import com.google.firebase.h;

import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.nativesdk.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class FireBaseWrapper {

    private static FireBaseWrapper instance;

    private AppActivity activity;

    public static FireBaseWrapper getInstance(){
        if(instance == null){
            instance = new FireBaseWrapper();
        }
        return instance;
    }

    public void init(AppActivity activity){
        this.activity = activity;
        g.a().d(true);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this.activity);
        analytics.b(true);
    }

    public void logCrash(String message, String stackTrace) {
        // Frames arrive joined by '|' and are split back into lines: "at A|at B" becomes two
        // lines.
        stackTrace = stackTrace.replace('|', '\n');
        RuntimeException ex = new RuntimeException(message);
        h crash = new h(stackTrace, ex);
        g.a().c(crash);
    }

    public void logEvent(String eventName, String eventValues) {
        Bundle bundle = null;
        // Null eventValues sends a null Bundle, but a parse failure sends an empty one, because
        // the Bundle is created before parsing.
        if(eventValues != null) {
            try {
                bundle = new Bundle();
                JSONObject json = new JSONObject(eventValues);
                Map<String, Object> values = Utils.getInstance().toMap(json);
                for(Map.Entry<String, Object> entry : values.entrySet())
                {
                    // Each value is stored through toString(), so numbers arrive as strings:
                    // {"level":3} puts "3" under level.
                    bundle.putString(entry.getKey(), entry.getValue().toString());
                }
            }catch(JSONException e){
                Log.d("Fire Base", "json parse error");
            }
        }

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this.activity);
        analytics.a(eventName, bundle);
    }

    /**
     * The same id goes to g.a().e and to analytics.c, so both see one user.
     */
    public void setUseId(String userId) {
        g.a().e(userId);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this.activity);
        analytics.c(userId);
    }
}
