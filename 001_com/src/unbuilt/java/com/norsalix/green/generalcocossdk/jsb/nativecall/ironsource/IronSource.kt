/*
 * Exposes ad operations as static JVM methods on a kept singleton, each forwarding to the wrapper
 * inherited from NativeCallBase. When that wrapper is null, boolean queries answer false and
 * advertiserId answers null. Initialize, load and show calls go to IronSourceFallback.instance
 * instead. Init and setDynamicUserId then do nothing beyond logging null input. No state lives
 * here beyond the inherited wrapper.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall.ironsource

import android.util.Log

import androidx.annotation.Keep

import com.norsalix.green.generalcocossdk.ironsource.IronSourceWrapper
import com.norsalix.green.generalcocossdk.jsb.nativecall.NativeCallBase

import w5.IronSourceFallback

@Keep
object IronSource : NativeCallBase<IronSourceWrapper>() {

    @JvmStatic
    fun hasInterstitial(): Boolean {
        return wrapper?.isInterstitialReady() ?: false
    }

    @JvmStatic
    fun advertiserId(): String? {
        return wrapper?.advertiserId()
    }

    @JvmStatic
    fun init(userId: String?, appKey: String?, units: String?) {
        if (userId == null) {
            Log.w(javaClass.simpleName, "init. userId is null.")
            return
        }
        if (appKey == null) {
            Log.w(javaClass.simpleName, "init. appKey is null.")
            return
        }
        if (units == null) {
            Log.w(javaClass.simpleName, "init. units is null.")
            return
        }

        wrapper?.initIronSource(userId, appKey, units)
    }

    @JvmStatic
    fun initialize() {
        wrapper?.initialize() ?: IronSourceFallback.instance.initialize()
    }

    @JvmStatic
    fun isInterstitialCappedForPlacement(placement: String?): Boolean = when {
        placement != null -> (wrapper?.isInterstitialPlacementCapped(placement) ?: false)
        else -> {
            Log.w(javaClass.simpleName, "isInterstitialCappedForPlacement. placement is null.")
            false
        }
    }

    @JvmStatic
    fun isRewardedVideoCappedForPlacement(placement: String?): Boolean = when {
        placement != null -> (wrapper?.isRewardedVideoPlacementCapped(placement) ?: false)
        else -> {
            Log.w(javaClass.simpleName, "isRewardedVideoCappedForPlacement. placement is null.")
            false
        }
    }

    @JvmStatic
    fun loadInterstitial() {
        wrapper?.loadInterstitial() ?: IronSourceFallback.instance.loadInterstitial()
    }

    @JvmStatic
    fun offerWallAvailability(): Boolean {
        return wrapper?.isOfferWallAvailable() ?: false
    }

    @JvmStatic
    fun rewardedVideoAvailability(): Boolean {
        return wrapper?.isRewardedVideoAvailable() ?: false
    }

    @JvmStatic
    fun setDynamicUserId(userId: String?) {
        when {
            userId != null -> wrapper?.setDynamicUserId(userId)
            else -> Log.w(javaClass.simpleName, "setDynamicUserId. userId is null.")
        }
    }
    @JvmStatic
    fun showInterstitial(placement: String?) {
        wrapper?.showInterstitial(placement) ?: IronSourceFallback.instance.showInterstitial()
    }

    @JvmStatic
    fun showOfferWall(placement: String?) {
        wrapper?.showOfferWall(placement) ?: IronSourceFallback.instance.showOfferWall()
    }

    @JvmStatic
    fun showRewardedVideo(placement: String?) {
        wrapper?.showRewardedVideo(placement) ?: IronSourceFallback.instance.showRewardedVideo()
    }
}
