package com.norsalix.green.generalcocossdk.firebase

import com.google.firebase.analytics.FirebaseAnalytics
import com.norsalix.green.generalcocossdk.facebook.FaceBookWrapper
import com.norsalix.green.generalcocossdk.jsb.nativecall.firebase.FireBase
import com.norsalix.green.generalcocossdk.utils.JsonUtils

open class FireBaseWrapper : FaceBookWrapper() {
    private class CrashException(message:String):Throwable(message)

    protected fun initFireBase(){
        FireBase.init(this@FireBaseWrapper)

        // config crashlytics
        com.google.firebase.crashlytics.a_2.a().d(true)

        // init app events
        FirebaseAnalytics.getInstance(this@FireBaseWrapper).b(true)
    }

    /**
     * The JS side packs the whole stack into one string, so it becomes a single synthetic frame
     * rather than a parsed trace.
     */
    fun logFirCrash(message:String, stack:String) {
        runInDefaultScope{
            // the stack arrives with '|' as the line separator
            val stackString = stack.replace('|', '\n')
            // The full stack text goes in the class-name slot and the message in the method slot,
            // with line number 0, so both show up in the crash report's single frame.
            val elementObjects = arrayOf(StackTraceElement(
                stackString, "", message, 0))
            val e = CrashException(message)
            e.stackTrace = elementObjects
            com.google.firebase.crashlytics.a_2.a().c(e)
        }
    }

    fun logFirEvent(name: String, extra: String?) {
        runInDefaultScope{
            val params = JsonUtils.toBundle(extra)

            FirebaseAnalytics.getInstance(this@FireBaseWrapper).a(name, params)
        }
    }

    /**
     * The native bridge is torn down before the parent wrappers run their own cleanup.
     */
    override fun onDestroy() {
        FireBase.onDestroy()
        super.onDestroy()
    }

    fun setFirUserId(userId: String){
        runInDefaultScope{
            com.google.firebase.crashlytics.a_2.a().e(userId)

            FirebaseAnalytics.getInstance(this@FireBaseWrapper).c(userId)
        }
    }

}
