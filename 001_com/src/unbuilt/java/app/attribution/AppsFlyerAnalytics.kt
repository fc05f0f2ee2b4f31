/*
 * Bridges the AppsFlyer attribution SDK into a JSB module. The constructor configures and starts
 * the SDK once. It wires a DeepLinkStore to hold resolved deep links and passes a ReferralStore to
 * init, which also supplies inviteId. The other methods read those stores, log events, or build
 * invite links, and InviteLinkListener reports each link outcome to InviteCallbacks.
 */
package app.attribution

import android.app.Activity
import android.content.Intent
import com.appsflyer.AppsFlyerLib
import com.appsflyer.share.ShareInviteHelper
import com.norsalix.green.generalcocossdk.BaseJsbModule
import com.norsalix.green.generalcocossdk.jsb.nativecall.AppsFlyer

open class AppsFlyerAnalytics(
    key: String,
    oneLink: String?,
    activity: Activity
) : BaseJsbModule(activity), AppsFlyerHandle {
    /**
     * Holds the last resolved deep link until clearDeepLink resets it, so a link stays readable
     * across calls.
     */
    private val deepLinkStore: DeepLinkStore = DeepLinkStore()

    private val referralStore: ReferralStore = ReferralStore()
    override val inviteId: String?
        get() = referralStore.inviteId

    init {
        val lib = AppsFlyerLib.getInstance()

        // Runs before start, so the first session reported already carries the customer user id.
        setCustomerUserId2(getUserId())
        lib.init(
            key,
            referralStore,
            activity
        )
        // The value is in seconds, so launches closer than 60 seconds apart are not counted as new
        // sessions.
        lib.setMinTimeBetweenSessions(60)

        if (oneLink != null) {
            lib.setAppInviteOneLink(oneLink)
        }

        // Subscribing before start keeps a deep link resolved during the first launch from being
        // missed.
        lib.subscribeForDeepLink(deepLinkStore)
        lib.start(activity, key, AppsFlyerInitListener())
    }

    override fun setCustomerUserId2(userId: String) {
        val lib = AppsFlyerLib.getInstance()

        lib.setCustomerUserId(userId)
    }

    override fun getDeepLinkValue(): String? {
        return deepLinkStore.getDeepLink()
    }

    override fun clearDeepLink() {
        deepLinkStore.clear()
    }

    override suspend fun logEvent(eventName: String, paramsKey: String) {
        val lib = AppsFlyerLib.getInstance()

        val params = buildEventParams(paramsKey)

        lib.logEvent(this.activity, eventName, params)
    }

    override suspend fun generateInviteLink(
        paramsKey: String,
        campaign: String?,
        channel: String?,
        brandDomain: String?
    ) {
        val eventsParams = buildEventParams(paramsKey)

        // Missing params end the request at once with the failure callback, and no link is built.
        if (eventsParams == null) {
            InviteCallbacks.instance.onLinkFailed()

            return
        }

        val linkGenerator = ShareInviteHelper.generateInviteUrl(this.activity)

        if (channel != null) {
            linkGenerator.setChannel(channel)
        }

        if (campaign != null) {
            linkGenerator.setCampaign(campaign)
        }

        if (brandDomain != null) {
            linkGenerator.setBrandDomain(brandDomain)
        }

        // Every value is passed in its string form, so a number 5 is sent as "5".
        for ((key, value) in eventsParams) {
            linkGenerator.addParameter(key, value.toString())
        }

        val listener = InviteLinkListener()

        // The link arrives asynchronously in InviteLinkListener, so this function returns before
        // any link exists.
        linkGenerator.generateLink(this.activity, listener)
    }

    override fun onNewIntent(intent: Intent?) {
        // Replaces the activity's intent so that later reads of activity.intent see the newest
        // launch data.
        this.activity.intent = intent
    }

    override fun onStart() {
    }

    override fun onDestroy() {
        AppsFlyer.onDestroy()
    }

    override val id: String?
        get() {
            val lib = AppsFlyerLib.getInstance()

            return lib.getAppsFlyerUID(this.activity)
        }
}
