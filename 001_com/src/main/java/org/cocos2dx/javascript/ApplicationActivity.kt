/*
 * Starts every SDK module of the game when the activity is created, passing each one its settings
 * from string, integer and drawable resources. The init calls run one after another within
 * onCreate, and the last step requests a launch id from the URL in the settings. Because the class
 * is open, a subclass that overrides onCreate must call this one, or none of these modules are set
 * up.
 */
package org.cocos2dx.javascript

import android.os.Bundle
import com.norsalix.green.generalcocossdk.AppsFlyerInitParams
import com.norsalix.green.generalcocossdk.InitWatchDogParams
import com.norsalix.green.generalcocossdk.LoggerInitParams
import com.norsalix.green.generalcocossdk.NotificationsInitParams
import com.norsalix.green.generalcocossdk.OneTrustInitParams
import com.norsalix.green.generalcocossdk.SdkBaseActivity
import puzzle.merge.hotel.empire.R

/**
 * The game's activity: registers every SDK module at start, with keys and server URLs from the
 * settings in res/values/settings.xml.
 */
open class ApplicationActivity : SdkBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Logger first: SdkBaseActivity.onCreate logs NEW_INSTALL when the session count is 1.
        initLogger(
            LoggerInitParams(
                logs = getString(R.string.logger_logs_url),
                secret = getString(R.string.logger_secret),
                metrics = getString(R.string.logger_metrics_url),
                batchPeriod = resources.getInteger(R.integer.logger_batch_period),
                analytics = getString(R.string.logger_analytics_url),
                clientActivity = getString(R.string.logger_client_activity_url),
            )
        )
        super.onCreate(savedInstanceState)
        // Watchdog right after: it logs a stored ANR report through the Logger.
        initWatchDog(
            InitWatchDogParams(
                resources.getInteger(R.integer.watchdog_anr_timeout),
                resources.getInteger(R.integer.watchdog_interval)
            )
        )
        initUtils()
        // The large icon is passed as a drawable id, while the small icon is passed by name as a
        // string.
        initNotifications(
            NotificationsInitParams(
                largeIconId = R.drawable.ic_notification_large,
                channelId = getString(R.string.notification_channel_id),
                channelName = getString(R.string.notification_channel_name),
                channelDesc = getString(R.string.notification_channel_desc),
                smallIconName = getString(R.string.notification_small_icon_name),
            )
        )
        initStore()
        initFireBase()
        // AppsFlyer takes the dev key first and the one-link value second, by position.
        initAppsFlyer(AppsFlyerInitParams(getString(R.string.appsflyer_dev_key), getString(R.string.appsflyer_one_link)))
        initFaceBook()
        initGoogle(getString(R.string.default_web_client_id))
        // IronSource is given the AppLovin SDK key from the settings.
        initIronSource(getString(R.string.applovin_sdk_key))
        initCmp(OneTrustInitParams(getString(R.string.consent_domain_id), getString(R.string.consent_domain_url)))
        // initGdpr gets an empty callback, so nothing more runs here when it calls back.
        initGdpr { }
        requestLaunchId(getString(R.string.logger_launch_id_url))
    }
}
