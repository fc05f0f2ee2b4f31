package com.lansano.otpublishers.headless.cmp.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/** The context the library's data requests run in (NetworkRequestHandler). */
class CmpApiClient(val context: Context) {
    /**
     * Runs [request] on the library's worker and answers its callback on the main thread, while
     * [owner] (the screen that asked) is still there.
     */
    fun execute(context: Context, owner: LifecycleOwner, request: ApiRequest) {
        val main = Handler(Looper.getMainLooper())
        ConsentApiClient.EXECUTOR.execute {
            val (fetched, response) = request.run()
            main.post {
                if (!owner.lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) return@post
                if (fetched) request.callback.onSuccess(response) else request.callback.onFailure(response)
            }
        }
    }
}
