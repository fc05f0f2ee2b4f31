/*
 * Bridges device and app queries and UI actions to native callers through the activity event
 * handler. Queries run at once on the caller's thread. They return null, or -1 for memory, when no
 * wrapper exists or a lookup throws. Actions such as sharing, video, vibration and review requests
 * are launched on the wrapper and are dropped if no wrapper exists when they run.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import android.app.ActivityManager
import android.provider.Settings
import unnamed.ActivityEventHandler
import unnamed.ActivityHelper
import unnamed.MathUtils

object Utils : ScopedNativeCall<ActivityEventHandler>() {
    @JvmStatic
    fun deviceName(): String? = getWrapper()?.let { ActivityHelper.deviceName() }

    @JvmStatic
    fun androidId(): String? = getWrapper()?.let {
        try {
            Settings.Secure.getString(it.activity.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun buildVersion(): String? = getWrapper()?.let {
        val context = it.activity
        try {
            // A missing package or any other exception yields null rather than an empty string.
            MathUtils.versionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toString()
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun bundleId(): String? = getWrapper()?.let { it.activity.packageName }

    /**
     * Returns null when no wrapper exists, and otherwise whatever installId() returns.
     */
    @JvmStatic
    fun getInstallID(): String? = getWrapper()?.installId()

    // total device memory in megabytes
    @JvmStatic
    fun getTotalMem() = getWrapper()?.let {
        // Integer division rounds down, so a totalMem of 4294967296 bytes gives 4096.
        val info = ActivityManager.MemoryInfo()
        it.activityManager.getMemoryInfo(info)
        (info.totalMem / 1048576L).toInt()
    } ?: -1

    @JvmStatic
    fun copyToClipboard(text: String) {
        launch { getWrapper()?.copyToClipboard(text) }
    }

    @JvmStatic
    fun openWebView(url: String) {
        launch { getWrapper()?.openWebView(url) }
    }

    @JvmStatic
    fun openSettings() {
        launch { getWrapper()?.openSettings() }
    }

    @JvmStatic
    fun share(text: String, url: String) {
        launch { getWrapper()?.share(text, url) }
    }

    @JvmStatic
    fun hideApp() {
        launch { getWrapper()?.hideApp() }
    }

    @JvmStatic
    fun playVideo(url: String, withControls: Boolean) {
        launch { getWrapper()?.playVideo(url, withControls) }
    }

    @JvmStatic
    fun stopVideo() {
        launch { getWrapper()?.stopVideo() }
    }

    @JvmStatic
    fun requestReview() {
        launch { getWrapper()?.requestReview() }
    }

    @JvmStatic
    fun vibrate(duration: Float) {
        launch { getWrapper()?.vibrate(duration) }
    }

    @JvmStatic
    fun createQuickActions(data: String) {
        launch { getWrapper()?.createQuickActions(data) }
    }

    @JvmStatic
    fun checkUserAge(params: String) {
        launch { getWrapper()?.checkUserAge(params) }
    }
}
