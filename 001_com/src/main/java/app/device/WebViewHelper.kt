package app.device

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import logging.Logger2

/**
 * Opens a page outside the app; the page's answer comes back as an intent to the activity
 * ([handleIntent]). Reports once: success with the returned URI, or an error.
 */
class WebViewHelper(private val activity: Activity) {
    private var answered = false

    fun load(url: String) {
        try {
            activity.startActivitySafely(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            answer { Logger2.onWebViewError(e.toString()) }
        }
    }

    fun handleIntent(intent: Intent?) {
        val result = intent?.data?.toString()
        answer {
            if (result != null) Logger2.onWebViewSuccess(result) else Logger2.onWebViewError(CLOSED)
        }
    }

    /** The activity is back without an answer: the user closed the page. */
    fun release() {
        answer { Logger2.onWebViewError(CLOSED) }
    }

    private fun answer(block: () -> Unit) {
        if (!answered) {
            answered = true
            block()
        }
    }

    private companion object {
        const val CLOSED = "No result. User closed the web view."
    }
}
