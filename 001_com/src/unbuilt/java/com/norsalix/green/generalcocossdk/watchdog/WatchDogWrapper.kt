/*
 * Adds a watchdog to the activity. initWatchDog builds a b_2 with the interval, an error handler
 * that passes the error to the optional callback and then calls restartApp, and a check lambda
 * that compares a timestamp with anrTimeOut. onPause and onResume keep inBG current, and inBG
 * decides whether restartApp relaunches the app before the process exits.
 */
package com.norsalix.green.generalcocossdk.watchdog

import android.content.Intent

import com.norsalix.green.generalcocossdk.jsb.nativecall.watchdog.Watchdog
import com.norsalix.green.generalcocossdk.utils.UtilsWrapper

import kotlin.system.exitProcess

open class WatchDogWrapper : UtilsWrapper(){

    private var inBG : Boolean = false
    private var anrTimeOut = 0
    private var watchDog: b_2? = null

    private fun restartApp(){
        if(!inBG) {
            try {
                val packageManager = packageManager
                val intent = packageManager.getLaunchIntentForPackage(packageName)
                // NEW_TASK with CLEAR_TASK starts a fresh task in place of the old one. A null
                // launch intent throws here and is swallowed.
                intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            } catch (e : Exception){}
        }

        // Runs in every case, so in the background the process exits without any relaunch.
        exitProcess(0)
    }
    protected fun initWatchDog(intervalTimeout:Int, anrTimeOut:Int, onAppTerminate: c_2?) {
        Watchdog.init(this)
        this.anrTimeOut = anrTimeOut
        watchDog = b_2(intervalTimeout)
            .d { error ->
                onAppTerminate?.a(error)
                restartApp()
            }
            .c { cause ->
                val currentTime = System.currentTimeMillis()
                // Reads this.anrTimeOut at call time, so updateWatchDog takes effect. With
                // anrTimeOut 5000, a cause from 3000 ms ago gives 1L and one from 6000 ms ago
                // gives 0L.
                if (currentTime - cause < this.anrTimeOut) 1L else 0L
            }
        watchDog?.start()
    }

    fun updateWatchDog(intervalTimeout:Int, anrTimeOut:Int) {
        this.anrTimeOut = anrTimeOut
        watchDog?.f = intervalTimeout
    }
    protected fun initWatchDog(intervalTimeout:Int, anrTimeOut:Int){
        initWatchDog(intervalTimeout, anrTimeOut, null)
    }

    override fun onPause() {
        inBG = true
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        inBG = false
    }

}
