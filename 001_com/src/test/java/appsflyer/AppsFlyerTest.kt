/*
 * Robolectric tests of the AppsFlyer bridge: the device id, conversion data, deep links, events
 * and user id, and invite links. They pull the wrapper's private listeners out by reflection and
 * call them as the SDK would. Results are checked through the bridge getters, the scripts sent
 * through Host, and the requests captured by StandInServer. Each test launches its Host first and
 * calls StandInServer.take() to discard earlier captures before the step it checks. host.passTime
 * then advances time so batched uploads are sent.
 */
package appsflyer

import android.content.Intent
import android.net.Uri
import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerProperties
import com.appsflyer.deeplink.DeepLink
import com.appsflyer.deeplink.DeepLinkResult
import com.norsalix.green.generalcocossdk.jsb.nativecall.AppsFlyer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import stubs.Host
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class AppsFlyerTest {

    /**
     * The SDK's request signer loads its code through the class loader's dex path, which a JVM has
     * not; its background error would reach Crashlytics' handler, which records it as the app's
     * crash. Other uncaught errors are printed as the JVM would.
     */
    @Before
    fun keepTheJvm() {
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            if (e.stackTrace.none { it.className.startsWith("com.appsflyer.internal.") }) {
                System.err.println("Exception in thread \"${thread.name}\""); e.printStackTrace()
            }
        }
    }

    private lateinit var host: Host

    /** Ending the activity at once stops its watchdog thread and uploaders before the next test. */
    @After
    fun destroy() {
        host.finish()
    }

    /**
     * Takes the captured requests and joins path and body, so one string match covers both the
     * query and the payload; taking them also empties the capture.
     */
    private fun paths() = StandInServer.take().map { it.path + " " + it.body }

    @Test
    fun idAndConversionData() {
        host = Host().launch()
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(host.activity), AppsFlyer.getId())
        // The id has the form digits-hyphen-digits.
        assertTrue(AppsFlyer.getId()!!.matches(Regex("\\d+-\\d+")))

        assertNull(AppsFlyer.getConversionInfo())
        val module = AppsFlyer.getWrapper()!!
        // Reflection reaches the wrapper's private listener, so the test can feed it conversion
        // callbacks directly.
        val listener = module.javaClass.getDeclaredField("conversionListener").apply { isAccessible = true }.get(module) as AppsFlyerConversionHandler
        StandInServer.take()
        listener.onConversionDataSuccess(mapOf("af_status" to "Non-organic", "media_source" to "fb"))
        host.passTime(1000)
        // The conversion map is returned as a JSON string in its insertion order.
        assertEquals("""{"af_status":"Non-organic","media_source":"fb"}""", AppsFlyer.getConversionInfo())
        var seen = paths()
        assertTrue(seen.toString(), seen.any { it.startsWith("/analytics?event=appsflyer_conversion_data_received&params=") && it.contains("Non-organic") })
        // One conversion is reported twice, to the analytics path and as a client event.
        assertTrue(seen.toString(), seen.any { it.startsWith("/client_event?event=CONVERSION_DATA_SUCCESS&") && it.contains("Non-organic") })

        // A failure and a null success keep the data; the failure is logged.
        listener.onConversionDataFail("timeout")
        listener.onConversionDataSuccess(null)
        host.passTime(1000)
        assertEquals("""{"af_status":"Non-organic","media_source":"fb"}""", AppsFlyer.getConversionInfo())
        seen = paths()
        assertTrue(seen.toString(), seen.any { it.startsWith("/client_event?event=CONVERSION_DATA_FAIL&") && it.contains("timeout") })
        assertTrue(seen.toString(), seen.any { it.startsWith("/analytics?event=conversion_data_fail&") })
    }

    @Test
    fun deepLinkIsKeptReturnedClearedAndLogged() {
        host = Host().launch()
        val module = AppsFlyer.getWrapper()!!
        val handler = module.javaClass.getDeclaredField("deepLinkHandler").apply { isAccessible = true }.get(module) as DeepLinkHandler
        StandInServer.take()
        // As the SDK resolves game://open?deep_link_value=level5 (DeepLink's factory from JSON).
        val found = DeepLinkResult(DeepLink.AFInAppEventType(JSONObject().put("deep_link_value", "level5").put("is_deferred", false)), null)
        handler.onDeepLinking(found)
        host.passTime(5500) // the logger's batch period
        // The stored deep link is the DeepLink's toString output.
        assertEquals(found.deepLink.toString(), AppsFlyer.getDeepLinkInfo())
        val seen = paths()
        assertTrue(seen.toString(), seen.any { it.startsWith("/client_event?event=RESOLVE_DEEP_LINK&") && it.contains("level5") })
        assertTrue(seen.toString(), seen.any { it.startsWith("/logs ") && it.contains("\"event\":\"RESOLVE_DEEP_LINK\"") })

        // Not-found and error results keep the link and log nothing.
        handler.onDeepLinking(DeepLinkResult(null, null))
        handler.onDeepLinking(DeepLinkResult(null, DeepLinkResult.Error.NETWORK))
        host.passTime(1000)
        assertEquals(found.deepLink.toString(), AppsFlyer.getDeepLinkInfo())
        assertTrue(paths().none { it.contains("RESOLVE_DEEP_LINK") })

        // A later intent replaces the activity's intent, where the SDK reads the next deep link.
        val next = Intent(Intent.ACTION_VIEW, Uri.parse("game://open?deep_link_value=level7"))
        host.controller.newIntent(next)
        // Only the activity's intent changes; the stored deep link info is left as it was until it
        // is cleared.
        assertEquals(next, host.activity.intent)

        // host.call takes a class's internal name, a method, its JVM descriptor and a JSON array
        // of arguments.
        host.call("com/norsalix/green/generalcocossdk/jsb/nativecall/AppsFlyer clearDeepLink ()V []")
        assertNull(AppsFlyer.getDeepLinkInfo())
    }

    @Test
    fun eventsAndUserIdReachTheSdk() {
        host = Host().launch()
        // Debug logging makes the SDK write events to logcat, which ShadowLog captures.
        AppsFlyerLib.getInstance().setDebugLog(true)
        host.call("com/norsalix/green/generalcocossdk/jsb/nativecall/AppsFlyer setUserId (Ljava/lang/String;)V [\"player-9\"]")
        assertEquals("player-9", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID))

        host.call("com/norsalix/green/generalcocossdk/jsb/nativecall/AppsFlyer logEvent (Ljava/lang/String;Ljava/lang/String;)V [\"level_up\", \"{\\\"level\\\":4}\"]")
        host.passTime(1000)
        val logs = ShadowLog.getLogs().map { "${it.tag}: ${it.msg}" }.filter { it.contains("level_up") }
        // The failure message lists every AppsFlyer-tagged log line to show what was logged
        // instead.
        assertTrue(ShadowLog.getLogs().filter { it.tag.orEmpty().contains("AppsFlyer") }.joinToString("\n") { it.msg }, logs.isNotEmpty())
    }

    @Test
    fun inviteLinkOrItsError() {
        host = Host().launch()
        host.scripts()
        host.call("com/norsalix/green/generalcocossdk/jsb/nativecall/AppsFlyer setUserId (Ljava/lang/String;)V [\"player-1\"]")
        host.call("com/norsalix/green/generalcocossdk/jsb/nativecall/AppsFlyer generateLink (Ljava/lang/String;)V " +
            "[\"{\\\"domain\\\":\\\"example.com\\\",\\\"channel\\\":\\\"share\\\",\\\"campaign\\\":\\\"invite\\\",\\\"params\\\":{\\\"ref\\\":\\\"p1\\\"}}\"]")
        host.passTime(2000)
        val success = host.scripts().single()
        // The link arrives as an escaped JS string, with forward slashes written as \/.
        assertTrue(success, success.startsWith("nsdk.af.generateLinkSuccess(\"https:\\/\\/go.onelink.me\\/"))
        // The params map, campaign, channel and the user id set earlier all appear as query
        // parameters of the link.
        listOf("ref=p1", "c=invite", "af_channel=share", "af_referrer_customer_id=player-1").forEach { assertTrue(success, success.contains(it)) }

        // Bad JSON and missing link params fail at once; so does the SDK's error, which is logged.
        host.call("com/norsalix/green/generalcocossdk/jsb/nativecall/AppsFlyer generateLink (Ljava/lang/String;)V [\"not json\"]")
        host.call("com/norsalix/green/generalcocossdk/jsb/nativecall/AppsFlyer generateLink (Ljava/lang/String;)V [\"{\\\"channel\\\":\\\"share\\\"}\"]")
        StandInServer.take()
        // A fresh listener is used, so reporting the error needs no state from the wrapper's own
        // listener.
        LinkGenerationListener().onResponseError("no network")
        host.passTime(1000)
        assertEquals(List(3) { "nsdk.af.generateLinkError()" }, host.scripts())
        // The error text is form-encoded in the query, with the space becoming +.
        assertTrue(paths().any { it.startsWith("/client_event?event=APPSFLYER_GENERATE_LINK_ERROR&") && it.contains("no+network") })

        AppsFlyer.onDestroy()
        host.call("com/norsalix/green/generalcocossdk/jsb/nativecall/AppsFlyer generateLink (Ljava/lang/String;)V [\"{}\"]")
        // After onDestroy the wrapper is gone, and the error names that as its reason.
        assertEquals(listOf("nsdk.af.generateLinkError(\"Wrapper is null\")"), host.scripts())
    }
}
