package unnamed

/** The consent choice waiting to be saved for one profile: Allow All when [allowAll]. */
class ProfileConsent(val allowAll: Boolean)
