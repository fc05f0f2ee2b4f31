/*
 * Exposes AppsFlyer wrapper features to native callers as static methods. The getters read the
 * wrapper at once on the calling thread and return null when no wrapper is present. The commands
 * are wrapped in launch and look the wrapper up when the block runs, so a call is dropped if no
 * wrapper exists at that point; only generateLink answers the script with its error then.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import app.jsbridge.JsBridge
import appsflyer.SessionApi
import com.norsalix.green.generalcocossdk.BaseSdkModule
import unnamed.GenerateLinkParams

object AppsFlyer : ScopedNativeCall<SessionApi>() {
    @JvmStatic
    fun getId(): String? = getWrapper()?.let {
        // The UID lookup uses the module's activity as its context.
        it.getId()
    }

    @JvmStatic
    fun getConversionInfo(): String? = getWrapper()?.let {
        it.getSessionKey()
    }

    @JvmStatic
    fun getDeepLinkInfo(): String? = getWrapper()?.let {
        it.getDeviceKey()
    }

    @JvmStatic
    fun clearDeepLink() {
        launch { getWrapper()?.stop() }
    }

    @JvmStatic
    fun stopObservingTransactions() {
        launch { getWrapper()?.start() }
    }

    @JvmStatic
    fun generateLink(params: String) {
        launch {
            val wrapper = getWrapper() ?: return@launch JsBridge.onLinkFailed(EMPTY_WRAPPER)
            val link = runCatching { BaseSdkModule.json.decodeFromString<GenerateLinkParams>(params) }.getOrNull()
                ?: return@launch JsBridge.onLinkFailed()
            // Missing link params pass as the text "null", which the module answers with the error.
            wrapper.uploadSession(link.params.toString(), link.campaign, link.channel, link.domain)
        }
    }

    @JvmStatic
    fun logEvent(name: String, params: String?) {
        launch { getWrapper()?.fetchSession(name, params) }
    }

    @JvmStatic
    fun setUserId(userId: String) {
        launch { getWrapper()?.clearSession(userId) }
    }
}
