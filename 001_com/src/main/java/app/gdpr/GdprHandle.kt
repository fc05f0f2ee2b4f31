package app.gdpr

/** What the Gdpr native-call object asks of the GDPR notice module. */
interface GdprHandle {
    fun cancel()
    suspend fun loadAndShow(title: String?, body: String?, actionsJson: String?)
}
