package log

import app.jsbridge.JsBridgeBase

/** Tells the script that the GDPR notice flow has ended. */
object GdprErrorLog : JsBridgeBase() {
    fun notifyDismissed() = callJs("nsdk.gdpr.onDismissed")
}
