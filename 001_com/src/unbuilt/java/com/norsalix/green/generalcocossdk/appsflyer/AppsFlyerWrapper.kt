/*
 * Adds AppsFlyer attribution to the CocosSDK activity. initAppsFlyer must run first: it sets up
 * the AppsFlyer native-call bridge, stores a ConversionListener as the delegate and starts the
 * SDK. getAfConversionInfo reads from that delegate, so it returns null until then. Event logging
 * and setting the customer user id go through runInDefaultScope, and onDestroy tears down the
 * bridge before the base class cleans up.
 */
package com.norsalix.green.generalcocossdk.appsflyer

import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.norsalix.green.generalcocossdk.CocosSDK
import com.norsalix.green.generalcocossdk.jsb.nativecall.appsflyer.AppsFlyer
import com.norsalix.green.generalcocossdk.utils.ParamUtils

open class AppsFlyerWrapper : CocosSDK() {
    private var delegate: ConversionListener? = null

    fun getAfConversionInfo(): String? {
        return delegate?.conversionInfo
    }

    fun getAfId(): String? {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(this)
    }

    protected fun initAppsFlyer(key: String) {
        initAppsFlyer(key, null)
    }

    protected fun initAppsFlyer(key: String, afCallback: Runnable?) {
        AppsFlyer.init(this)

        delegate = ConversionListener()

        AppsFlyerLib.getInstance().init(key, delegate, this)
        AppsFlyerLib.getInstance()
            .start(this, key, object : AppsFlyerRequestListener {
                // Only a successful start runs afCallback; onError does nothing, so after a failed
                // start the caller is never notified.
                override fun onSuccess() {
                    afCallback?.run()
                }

                override fun onError(errorCode: Int, errorDesc: String) {

                }
            })
    }

    fun logAfEvent(name: String, params: String?) {
        runInDefaultScope {
            val parameters = ParamUtils.parseMap(params)
            AppsFlyerLib.getInstance().logEvent(this, name, parameters)
        }
    }

    fun setAfUserId(userId: String) {
        runInDefaultScope {
            AppsFlyerLib.getInstance().setCustomerUserId(userId)
        }
    }

    override fun onDestroy() {
        AppsFlyer.onDestroy()
        super.onDestroy()
    }
}
