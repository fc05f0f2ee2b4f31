package unnamed

/**
 * The end of one consent save for [profileId]. A saved choice leaves the profile cache, unless a
 * newer choice replaced it meanwhile, and loadProfile then saves whatever is still waiting. A failed
 * save keeps the choice cached, so the next loadProfile tries again.
 */
class ConsentResultCallback(
    private val controller: OneTrustCmpController,
    private val profileId: String,
    private val consent: ProfileConsent,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (!success) return
        if (controller.profileCache[profileId] === consent) {
            controller.profileCache.remove(profileId)
        }
        controller.loadProfile()
    }
}
