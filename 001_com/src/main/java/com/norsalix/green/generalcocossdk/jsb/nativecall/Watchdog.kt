/*
 * Passes the watchdog's interval and ANR timeout to the wrapper inside launch, and the call is
 * ignored if no wrapper exists.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import unnamed.WatchdogWrapper

object Watchdog : ScopedNativeCall<WatchdogWrapper>() {
    @JvmStatic
    fun initWatchDog(timeOutInterval: Int, anrTimeOut: Int) {
        launch { getWrapper()?.initWatchDog(timeOutInterval, anrTimeOut) }
    }
}
