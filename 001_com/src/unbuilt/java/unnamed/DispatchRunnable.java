/*
 * Packs one of several deferred actions into a single Runnable. The byte kind picks the branch in
 * run, and the two Object slots plus the boolean carry that branch's arguments. These are cast
 * back to concrete types only when run executes, so a kind that does not match the stored objects
 * fails there with a ClassCastException. Kind 1 configures notification proxying for Firebase
 * Messaging, and kinds 2 and above forward the stored values to static methods of ad SDKs.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class DispatchRunnable implements Runnable {
    public final byte kind;
    public final Object firstArg;
    public final Object secondArg;
    public final boolean flag;

    /**
     * Always builds the kind 0 variant, keeping the two state objects and the pop flag.
     */
    public DispatchRunnable(androidx.fragment.app.z enterState, androidx.fragment.app.z exitState,
            boolean isPop, MessageDataMap spiedCallbacks) {
        this.kind = 0;
        this.firstArg = enterState;
        this.secondArg = exitState;
        this.flag = isPop;
    }

    /**
     * The other two constructors differ only in parameter order. Both store the caller's kind,
     * which must match the branch whose casts fit the stored objects.
     */
    public DispatchRunnable(Object dispatcher, boolean allow, Object callback,
            byte kind) {
        this.kind = kind;
        this.firstArg = dispatcher;
        this.flag = allow;
        this.secondArg = callback;
    }

    public DispatchRunnable(boolean failFast, Object handler, Object request,
            byte kind) {
        this.kind = kind;
        this.flag = failFast;
        this.firstArg = handler;
        this.secondArg = request;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                androidx.fragment.app.z enterState = (androidx.fragment.app.z) firstArg;
                androidx.fragment.app.z exitState = (androidx.fragment.app.z) secondArg;
                androidx.fragment.app.m enter = enterState.c;
                androidx.fragment.app.m exit = exitState.c;
                TransitionImpl spiedCallbacks = TransitionSupport.IMPL;
                // The flag decides whose callback is fetched: the second stored object's when
                // true, the first's when false.
                if (flag) {
                    exit.getEnterTransitionCallback();
                } else {
                    enter.getEnterTransitionCallback();
                }
                break;
            case 1: {
                Context context = (Context) firstArg;
                TaskCompletionSource<Void> task = (TaskCompletionSource<Void>) secondArg;

                try {
                    // Proceeds only when the calling uid is the app's own uid. Any other caller is
                    // logged, and the branch ends without touching preferences or the notification
                    // manager.
                    int uid = Binder.getCallingUid();
                    if (uid != context.getApplicationInfo().uid) {
                        Log.e("FirebaseMessaging",
                                "error configuring notification delegate for package "
                                        + context.getPackageName());
                        return;
                    }

                    // Records that proxy setup has run before the delegate is changed; apply
                    // writes the preference asynchronously.
                    SharedPreferences prefs = AnalyticsConsentUtils.getPreferences(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("proxy_notification_initialized", true);
                    editor.apply();

                    NotificationManager nm = context.getSystemService(NotificationManager.class);
                    // True enables proxying. False clears the delegate only when it is currently
                    // com.google.android.gms, leaving any other delegate in place.
                    if (flag) {
                        NotificationDelegates.enableProxy(nm);
                    } else {
                        String current = nm.getNotificationDelegate();
                        if ("com.google.android.gms".equals(current)) {
                            NotificationDelegates.clearDelegate(nm);
                        }
                    }
                } finally {
                    // Runs on every path, including the uid mismatch return and any exception, so
                    // anything waiting on the task is always released. trySetResult has no effect
                    // if the task has already completed.
                    task.trySetResult(null);
                }

                break;
            }
            case 2:
                com.applovin.impl.d0.a((com.applovin.impl.d0) firstArg, flag, (Runnable) secondArg);
                break;
            case 3:
                com.applovin.impl.l2.A(flag, (MaxAdRevenueListener) firstArg, (MaxAd) secondArg);
                break;
            case 4:
                com.applovin.impl.l2.H(flag, (MaxAdRequestListener) firstArg, (String) secondArg);
                break;
            // Every kind above 4 reaches this branch, so unknown kinds are treated as this last
            // one.
            default:
                com.ironsource.sdk.controller.v.r.b((com.ironsource.sdk.controller.v.r) firstArg, flag, (String) secondArg);
        }
    }
}
