/*
 * Forwards crash reports, analytics events and user IDs to Firebase Crashlytics and Analytics. The
 * constructor turns on collection for both services before any other method can run. Each logging
 * method starts its own coroutine on Dispatchers.Default, so the caller never waits on the
 * Firebase calls. onDestroy notifies the FireBase bridge before the base teardown runs.
 */
package com.norsalix.green.generalcocossdk.firebase

import android.app.Activity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsalix.green.generalcocossdk.BaseSdkModule
import com.norsalix.green.generalcocossdk.jsb.nativecall.FireBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class FireBaseWrapper(activity: Activity) : BaseSdkModule(activity), FireBaseHandle {
    /**
     * Exists only to carry a message and a synthetic stack into recordException.
     */
    private class CrashException(message:String):Throwable(message)

    init {
        initFireBase()
    }

    private fun runInDefaultScope(block: suspend CoroutineScope.() -> Unit) {
        // Every call builds a new scope tied to no lifecycle, so nothing shown cancels these jobs,
        // including onDestroy.
        CoroutineScope(Dispatchers.Default).launch(block = block)
    }

    protected fun initFireBase(){
        // config crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // init app events
        FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(true)
    }

    override fun logFirCrash(message:String, stack:String) {
        runInDefaultScope{
            // the stack arrives with '|' as the line separator
            val stackString = stack.replace('|', '\n')
            // The arguments are declaring class, method, file and line. The whole stack text goes
            // in the class slot and the message in the file slot, for example "a|b" becomes one
            // frame whose class is "a\nb".
            val elementObjects = arrayOf(StackTraceElement(
                stackString, "", message, 0))
            val e = CrashException(message)
            e.stackTrace = elementObjects
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun logFirEvent(name: String, extra: String?) {
        runInDefaultScope{
            // extra is nullable and is turned into the event's parameter Bundle here.
            val params = parseToBundle(extra)

            FirebaseAnalytics.getInstance(activity).logEvent(name, params)
        }
    }

    override fun onDestroy() {
        FireBase.onDestroy()
        super.onDestroy()
    }

    override fun setFirUserId(userId: String){
        runInDefaultScope{
            // The same id goes to both services so crash reports and analytics line up.
            FirebaseCrashlytics.getInstance().setUserId(userId)

            FirebaseAnalytics.getInstance(activity).setUserId(userId)
        }
    }

}
