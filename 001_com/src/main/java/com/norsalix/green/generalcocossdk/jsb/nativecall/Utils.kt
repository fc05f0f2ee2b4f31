/*
 * Bridges device and app queries and UI actions to native callers through the device module
 * ([PlatformApi]). Queries run at once on the caller's thread. They return null, or -1 for
 * memory, when no wrapper exists or a lookup throws. Actions such as sharing, video, vibration and review requests
 * are launched on the wrapper and are dropped if no wrapper exists when they run.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import app.device.PlatformApi

object Utils : ScopedNativeCall<PlatformApi>() {
    @JvmStatic
    fun deviceName(): String? = getWrapper()?.getDeviceName()

    @JvmStatic
    fun androidId(): String? = getWrapper()?.getAndroidId()

    @JvmStatic
    fun buildVersion(): String? = getWrapper()?.getVersionCode()

    @JvmStatic
    fun bundleId(): String? = getWrapper()?.let { it.activity.packageName }

    /**
     * Returns null when no wrapper exists, and otherwise whatever getInstallId() returns.
     */
    @JvmStatic
    fun getInstallID(): String? = getWrapper()?.getInstallId()

    // total device memory in megabytes
    @JvmStatic
    fun getTotalMem() = getWrapper()?.getTotalMemoryMb() ?: -1

    @JvmStatic
    fun copyToClipboard(text: String) {
        launch { getWrapper()?.copyToClipboard(text) }
    }

    @JvmStatic
    fun openWebView(url: String) {
        launch { getWrapper()?.openUrlInWebView(url) }
    }

    @JvmStatic
    fun openSettings() {
        launch { getWrapper()?.openAppSettings() }
    }

    @JvmStatic
    fun share(text: String, url: String) {
        launch { getWrapper()?.shareText(text, url) }
    }

    @JvmStatic
    fun hideApp() {
        launch { getWrapper()?.goToHome() }
    }

    @JvmStatic
    fun playVideo(url: String, withControls: Boolean) {
        launch { getWrapper()?.openAdUrl(url, withControls) }
    }

    @JvmStatic
    fun stopVideo() {
        launch { getWrapper()?.destroyAds() }
    }

    @JvmStatic
    fun requestReview() {
        launch { getWrapper()?.refreshConsent() }
    }

    @JvmStatic
    fun vibrate(duration: Float) {
        launch { getWrapper()?.vibrate(duration.toLong()) }
    }

    @JvmStatic
    fun createQuickActions(data: String) {
        launch { getWrapper()?.fetchItems(data) }
    }

    @JvmStatic
    fun checkUserAge(params: String) {
        launch { getWrapper()?.requestWithTimeout(params) }
    }
}
