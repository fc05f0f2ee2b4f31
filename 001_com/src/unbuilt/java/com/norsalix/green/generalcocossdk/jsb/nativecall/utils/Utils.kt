/*
 * Bridges device and app utilities to static calls, mostly forwarding to the inherited
 * UtilsWrapper and doing nothing or returning null when it is absent. deviceName alone bypasses
 * the wrapper and reads DeviceInfo directly. The two video calls run their wrapper work inside
 * runOnUi and report failure through UtilsFallback.instance rather than failing quietly.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall.utils

import android.content.pm.PackageManager
import android.util.Log

import androidx.annotation.Keep

import com.norsalix.green.generalcocossdk.jsb.nativecall.NativeCallBase
import com.norsalix.green.generalcocossdk.utils.DeviceInfo
import com.norsalix.green.generalcocossdk.utils.UtilsWrapper

import z5.UtilsFallback

@Keep
object Utils : NativeCallBase<UtilsWrapper>() {
    @JvmStatic
    fun androidId(): String? {
        return wrapper?.androidId()
    }

    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun buildVersion(): String? {
        return wrapper?.buildVersion()
    }

    @JvmStatic
    fun copyToClipboard(text: String?) {
        when {
            text != null -> wrapper?.copyToClipboard(text)
            else -> Log.w(javaClass.simpleName, "copyToClipboard. text is null.")
        }
    }

    @JvmStatic
    fun createQuickActions(data: String?) {
        when {
            data != null -> wrapper?.createQuickActions(data)
            else -> Log.w(javaClass.simpleName, "createQuickActions. data is null.")
        }
    }

    @JvmStatic
    fun deviceName(): String {
        return DeviceInfo.deviceName()
    }

    @JvmStatic
    fun getTotalMem(): Int {
        return wrapper?.getTotalMem() ?: -1
    }

    @JvmStatic
    fun hideApp() {
        wrapper?.hideApp()
    }

    @JvmStatic
    fun openSettings() {
        wrapper?.openSettings()
    }

    @JvmStatic
    fun playVideo(url: String?) {
        when {
            url != null -> {
                runOnUi {
                    wrapper?.playVideo(url) ?: UtilsFallback.instance.reportFailure()
                }
            }
            else -> {
                Log.w(javaClass.simpleName, "playVideo. url is null.")
                UtilsFallback.instance.reportFailure()
            }
        }
    }

    @JvmStatic
    fun requestReview() {
        wrapper?.requestReview()
    }

    @JvmStatic
    fun stopVideo() {
        runOnUi {
            wrapper?.stopVideo() ?: UtilsFallback.instance.reportFailure()
        }
    }

    @JvmStatic
    fun vibrate(duration: Float) {
        wrapper?.vibrate(duration.toLong())
    }
}
