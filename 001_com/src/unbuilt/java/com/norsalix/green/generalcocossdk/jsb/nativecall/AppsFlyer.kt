/*
 * Exposes AppsFlyer wrapper features to native callers as static methods. The getters read the
 * wrapper at once on the calling thread and return null when no wrapper is present. The commands
 * are wrapped in launch and look the wrapper up when the block runs, so a call is dropped if no
 * wrapper exists at that point.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import com.appsflyer.AppsFlyerLib
import unnamed.AppsFlyerWrapper
import unnamed.AppsFlyerWrapperImpl

object AppsFlyer : ScopedNativeCall<AppsFlyerWrapper>() {
    @JvmStatic
    fun getId(): String? = getWrapper()?.let {
        // The UID lookup uses the wrapper's activity as its context, which needs the wrapper to be
        // an AppsFlyerWrapperImpl.
        AppsFlyerLib.getInstance().getAppsFlyerUID((it as AppsFlyerWrapperImpl).activity)
    }

    @JvmStatic
    fun getConversionInfo(): String? = getWrapper()?.let {
        (it as AppsFlyerWrapperImpl).conversionState.conversionInfo
    }

    @JvmStatic
    fun getDeepLinkInfo(): String? = getWrapper()?.let {
        (it as AppsFlyerWrapperImpl).deepLinkState.deepLinkInfo
    }

    @JvmStatic
    fun clearDeepLink() {
        launch { getWrapper()?.clearDeepLink() }
    }

    @JvmStatic
    fun stopObservingTransactions() {
        launch { getWrapper()?.stopObservingTransactions() }
    }

    @JvmStatic
    fun generateLink(params: String) {
        launch { getWrapper()?.generateLink(params) }
    }

    @JvmStatic
    fun logEvent(name: String, params: String?) {
        launch { getWrapper()?.logEvent(name, params) }
    }

    @JvmStatic
    fun setUserId(userId: String) {
        launch { getWrapper()?.setUserId(userId) }
    }
}
