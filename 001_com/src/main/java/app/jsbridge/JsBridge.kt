package app.jsbridge

/**
 * Answers the script for the attribution module: the generated invite link or its failure.
 */
object JsBridge : JsBridgeBase() {
    fun onLinkGenerated(link: String) {
        callJs("nsdk.af.generateLinkSuccess", link)
    }

    /**
     * Sent with no argument when the SDK or the link parameters fail, with the message otherwise.
     */
    fun onLinkFailed(message: String? = null) {
        if (message == null) callJs("nsdk.af.generateLinkError") else callJs("nsdk.af.generateLinkError", message)
    }
}
