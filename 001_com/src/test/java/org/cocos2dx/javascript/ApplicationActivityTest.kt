/*
 * Checks that launching the activity, and launching it again through Host.restart, leaves every
 * listed native-call holder with a non-null wrapper. Each failure message names the holder class
 * whose module is missing.
 */
package org.cocos2dx.javascript

import com.norsalix.green.generalcocossdk.jsb.nativecall.AppsFlyer
import com.norsalix.green.generalcocossdk.jsb.nativecall.Cmp
import com.norsalix.green.generalcocossdk.jsb.nativecall.FaceBook
import com.norsalix.green.generalcocossdk.jsb.nativecall.FireBase
import com.norsalix.green.generalcocossdk.jsb.nativecall.Gdpr
import com.norsalix.green.generalcocossdk.jsb.nativecall.Google
import com.norsalix.green.generalcocossdk.jsb.nativecall.IronSource
import com.norsalix.green.generalcocossdk.jsb.nativecall.Logger
import com.norsalix.green.generalcocossdk.jsb.nativecall.Notifications
import com.norsalix.green.generalcocossdk.jsb.nativecall.Store
import com.norsalix.green.generalcocossdk.jsb.nativecall.Utils
import com.norsalix.green.generalcocossdk.jsb.nativecall.Watchdog
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Host

@RunWith(RobolectricTestRunner::class)
class ApplicationActivityTest {

    @Test
    fun startAndRestartRegisterEveryModule() {
        val host = Host().launch()
        // These twelve holders are the ones checked; a holder left out of this list is not
        // covered.
        val holders = listOf(Store, IronSource, Notifications, Logger, Utils, AppsFlyer, FaceBook, Google, FireBase, Cmp, Gdpr, Watchdog)
        holders.forEach { assertTrue("${it.javaClass.simpleName} has no module", it.getWrapper() != null) }

        // The same check after restart shows that each holder still has a module once the activity
        // is recreated.
        host.restart()
        holders.forEach { assertTrue("${it.javaClass.simpleName} has no module after a restart", it.getWrapper() != null) }
        host.finish()
    }
}
