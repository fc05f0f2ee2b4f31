/*
 * Passes the watchdog's interval and ANR timeout to the wrapper inside launch, and the call is
 * ignored if no wrapper exists.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import app.watchdog.AnrWatchdogRestarter

object Watchdog : ScopedNativeCall<AnrWatchdogRestarter>() {
    @JvmStatic
    fun initWatchDog(timeOutInterval: Int, anrTimeOut: Int) {
        launch { getWrapper()?.setAnrThreshold(timeOutInterval, anrTimeOut) }
    }
}
