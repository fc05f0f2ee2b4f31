package facebook.bridge

/**
 * What the FaceBook native-call object asks of the Facebook module; results and failures reach the
 * script through FacebookErrorLog.
 */
interface FacebookHandler {
    fun isLoggedIn(): Boolean
    fun getToken(): String?
    fun getUserId(): String?
    fun logout()
    fun shareLink(url: String, quote: String?)
    fun showGameRequestDialog(message: String, title: String)

    /** Logs in with the permissions of a JSON string array. */
    suspend fun logIn(permissions: String?)
    suspend fun requestUserProfile(fields: String?)
    suspend fun requestFriends(fields: String?)
    suspend fun logEventAsync(eventName: String?, params: String?)
}
