/*
 * Passes interval and timeout from one static call, initWatchDog, to the inherited wrapper's
 * updateWatchDog; nothing happens when no wrapper is set.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall.watchdog

import androidx.annotation.Keep

import com.norsalix.green.generalcocossdk.jsb.nativecall.NativeCallBase
import com.norsalix.green.generalcocossdk.watchdog.WatchdogWrapper

@Keep
object Watchdog : NativeCallBase<WatchdogWrapper>() {
    @JvmStatic
    fun initWatchDog(interval: Int, timeout: Int) {
        wrapper?.updateWatchDog(interval, timeout)
    }
}
