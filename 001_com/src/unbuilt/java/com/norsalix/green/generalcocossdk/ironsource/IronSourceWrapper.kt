/*
 * Wraps the ironSource mediation and ad-quality SDKs. This covers initialization, ad availability
 * checks, load and show calls, and lifecycle forwarding. initIronSource(userId, appKey, units)
 * parses a JSON list of unit names and registers one listener for each recognized type. It then
 * initializes mediation and ad quality with the same key and user. Show, load and user-id changes
 * run on a Default-dispatcher coroutine, while the availability checks run on the caller's thread.
 * onPause and onResume are forwarded after super, and onDestroy notifies the native bridge before
 * super.
 */
package com.norsalix.green.generalcocossdk.ironsource

import android.util.Log
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import com.ironsource.mediationsdk.IronSource
import com.norsalix.green.generalcocossdk.google.GoogleWrapper
import com.norsalix.green.generalcocossdk.utils.JsonUtils
import java.util.Arrays

open class IronSourceWrapper: GoogleWrapper() {
    
    /**
     * The user id is set on mediation before init and is also built into the ad-quality config, so
     * both SDKs start with the same id.
     */
    private fun initIronSource(userId: String, appKey: String, adUnits: Array<IronSource.AD_UNIT>){
        val config: ISAdQualityConfig = ISAdQualityConfig.Builder()
            .setUserId(userId)
            .build()

        IronSource.setUserId(userId)
        IronSource.init(this, appKey, *adUnits)
        IronSourceAdQuality.getInstance().initialize(this, appKey, config)
    }

    private fun setDelegatesAndGetUnits(types: Array<String>): Array<IronSource.AD_UNIT> {
        val arrayList: ArrayList<IronSource.AD_UNIT> = ArrayList()
        // The HashSet drops duplicates. For example, ["interstitial","interstitial","banner"]
        // yields one INTERSTITIAL and a warning for "banner". Set iteration order is unspecified,
        // so the unit order can vary.
        val hashSet = HashSet(Arrays.asList(*types))

        for (string in hashSet) {
            when (string) {
                "offerwall" -> {
                    arrayList.add(IronSource.AD_UNIT.OFFERWALL)
                    // Each listener is registered while its unit is collected, so all are in place
                    // before init.
                    IronSource.setOfferwallListener(OfferwallListener())
                }
                "rewardedVideo" -> {
                    arrayList.add(IronSource.AD_UNIT.REWARDED_VIDEO)
                    IronSource.setLevelPlayRewardedVideoListener(RewardedVideoListener())
                }
                "interstitial" ->{
                    arrayList.add(IronSource.AD_UNIT.INTERSTITIAL)
                    IronSource.setLevelPlayInterstitialListener(InterstitialListener())
                }
                else -> {
                    // Unknown names are only logged and add no unit.
                    Log.w(this.javaClass.simpleName, "setDelegatesAndGetUnits. Passed a wrong ad unit type: $string")
                }
            }
        }
        // The array can be empty if no name matched, and init still proceeds with it.
        return arrayList.toTypedArray()
    }






    // common public methods
    fun advertiserId():String = IronSource.getAdvertiserId(this)

    protected fun initIronSource(){
        // This overload hands this wrapper to the bridge object of the same name, not to the SDK.
        com.norsalix.green.generalcocossdk.jsb.nativecall.ironsource.IronSource.init(this)
    }

    /**
     * These checks call the SDK synchronously on the calling thread.
     */
    fun isInterstitialPlacementCapped(placement: String): Boolean = IronSource.isInterstitialPlacementCapped(placement)
    fun isInterstitialReady(): Boolean = IronSource.isInterstitialReady()
    fun isOfferWallAvailable(): Boolean = IronSource.isOfferwallAvailable()
    fun isRewardedVideoAvailable(): Boolean = IronSource.isRewardedVideoAvailable()
    fun isRewardedVideoPlacementCapped(placement: String): Boolean = IronSource.isRewardedVideoPlacementCapped(placement)

    fun loadInterstitial() {
        runInDefaultScope{
            // Loading runs off the caller's thread, and its outcome reaches the registered
            // interstitial listener.
            IronSource.loadInterstitial()
        }
    }





    // context related
    override fun onDestroy() {
        com.norsalix.green.generalcocossdk.jsb.nativecall.ironsource.IronSource.onDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        IronSource.onPause(this@IronSourceWrapper)
    }
    override fun onResume() {
        super.onResume()
        IronSource.onResume(this@IronSourceWrapper)
    }

    fun setDynamicUserId(userId: String) {
        runInDefaultScope {
            IronSource.setDynamicUserId(userId)
            IronSourceAdQuality.getInstance().changeUserId(userId)
        }
    }

    fun showInterstitial(placement: String?) {
        runInDefaultScope {
            // A null placement is passed straight through to the SDK.
            IronSource.showInterstitial(placement)
        }
    }

    fun showOfferWall(placement: String?) {
        runInDefaultScope {
            IronSource.showOfferwall(placement)
        }
    }

    fun showRewardedVideo(placement: String?) {
        runInDefaultScope {
            IronSource.showRewardedVideo(placement)
        }
    }

    fun initIronSource(userId: String, appKey: String, units:String){
        runInDefaultScope {
            initIronSource(
                userId,
                appKey,
                setDelegatesAndGetUnits(JsonUtils.parseUnits(units)?.toTypedArray() ?: return@runInDefaultScope )
            )
        }
    }

}
