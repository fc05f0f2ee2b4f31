/*
 * Drives the Cmp and Gdpr native-call holders through Host against StandInServer. It checks what
 * reaches the server, the consent library's shared preferences, the consent broadcasts and
 * WorkManager. requests gathers StandInServer.take() output across waits, so uploads, fetches and
 * events see every request collected so far. The CCPA opt-out and the GDPR shown flag live in the
 * default shared preferences under ccpa_opt_out and gdpr_showed.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.norsalix.green.generalcocossdk.ViewIds
import com.norsalix.green.generalcocossdk.cmp.CcpaInitProvider
import com.norsalix.green.generalcocossdk.jsb.nativecall.Cmp
import com.norsalix.green.generalcocossdk.jsb.nativecall.Gdpr
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.Host
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val requests = mutableListOf<StandInServer.Request>()

    private var host: Host? = null

    private fun launch(): Host {
        // take() is called before launch to drop earlier traffic and again after it, so the
        // activity's start-up requests are not counted.
        StandInServer.take()
        return Host().launch().also { host = it; StandInServer.take() }
    }

    /** Ending the activity at once stops its watchdog thread and uploaders before the next test. */
    @After
    fun finish() {
        host?.finish()
        // consentAnswer is shared on StandInServer, so it is reset here to keep one test's
        // replacement answer from reaching the next.
        StandInServer.consentAnswer = null
    }

    /** Settles until [done] holds (the SDK works on its own thread), collecting server requests. */
    private fun Host.waitFor(done: () -> Boolean) {
        // Settles in 100 ms steps for up to 20 s, checking done before each step; the take() after
        // the loop collects requests sent during the last step. If done never holds, the wait just
        // ends and the assertions that follow report the failure.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            settle(100)
            requests += StandInServer.take()
        }
        requests += StandInServer.take()
    }

    private fun Host.waitForRequest(prefix: String) = waitFor { requests.any { it.path.startsWith(prefix) } }

    private fun uploads() = requests.filter { it.method == "POST" && it.path == "/consent/test-domain.json" }
    private fun fetches() = requests.filter { it.method == "GET" && it.path == "/cfw/cmp/v1/banner" }
    private fun events(name: String) = requests.filter { it.path.startsWith("/analytics?event=$name&") }
        .map { JSONObject(Uri.parse("http://h" + it.path).getQueryParameter("params")!!).getString("msg") }

    /**
     * This preferences file holds the active profile id and the map from profile to its own
     * preferences file.
     */
    private fun defaultUser() = app.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)

    /** The profile's own file, found through the library's profile map. */
    private fun profileFile(profile: String) = app.getSharedPreferences(
        "com.lansano.otpublishers.headless.preference.OT_CMP_USER." +
            JSONObject(defaultUser().getString("OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP", "{}")!!).getString(profile),
        Context.MODE_PRIVATE,
    )

    /**
     * null when nothing is saved for the profile; the tests expect 0 per category after a
     * reject-all choice and 1 after an allow-all choice.
     */
    private fun savedConsent(profile: String) = profileFile(profile).getString("OT_CMP_CONSENT_STATUS_MAP", null)

    /**
     * Counts the OTConsentUpdated broadcasts sent to this app's package.
     */
    private fun consentBroadcasts() = shadowOf(app).broadcastIntents.count { it.action == "OTConsentUpdated" && it.`package` == app.packageName }

    private fun ccpaOptOut() = PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ccpa_opt_out", false)

    @Test
    fun updateIdentifierStartsTheSdkBindsTheProfileSavesTheChoiceAndGetDataHandsTheResponseOutOnce() {
        val host = launch()
        // The false choice given with the identifier leads to a REJECT_ALL upload and an all-zero
        // category map below.
        Cmp.updateIdentifier("player-1", false)
        host.waitFor { consentBroadcasts() == 1 && uploads().size == 1 }

        assertEquals(1, fetches().size)
        // The start fetches banner, preferences and vendors, each once and in that order.
        assertEquals(listOf("banner", "preferences", "vendors"), requests.filter { it.path.startsWith("/cfw/cmp/v1/") }.map { it.path.substringAfterLast('/') })
        assertEquals(listOf("true"), events("one_trust_sdk_activated"))
        assertEquals("player-1", defaultUser().getString("OT_ACTIVE_PROFILE_ID", null))
        val upload = JSONObject(uploads().single().body)
        assertEquals("PREFERENCE_CENTER_REJECT_ALL", upload.getString("interactionType"))
        assertEquals("""{"C0001":0,"C0002":0,"C0004":0}""", savedConsent("player-1"))
        // The library records the id of the last work it queued; the test waits for that work to
        // finish, expects it to succeed and then finds the CCPA opt-out set.
        val work = UUID.fromString(profileFile("player-1").getString("OT_CMP_SDK_LAST_WORKER_ID", null))
        host.waitFor { WorkManager.getInstance(app).getWorkInfoById(work).get().state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(work).get().state)
        assertTrue(ccpaOptOut())

        // getData hands out the fetched response once; a second call returns null.
        val data = Cmp.getData()
        assertEquals("CCPA", JSONObject(data!!).getJSONObject("appConfig").getString("templateType"))
        assertNull(Cmp.getData())

        // The next activity's controller serves the calls.
        host.restart()
        // requests is cleared so the counts below cover only the calls after the restart.
        requests.clear()
        Cmp.updateIdentifier("player-1", true)
        host.waitFor { consentBroadcasts() == 2 }
        assertEquals(1, fetches().size)
        assertEquals("""{"C0001":1,"C0002":1,"C0004":1}""", savedConsent("player-1"))
    }

    @Test
    fun updateChoiceSavesTheNewChoiceForTheBoundProfileWithoutAnotherStart() {
        val host = launch()
        // No profile yet: the choice is only remembered.
        Cmp.updateChoice(false)
        host.settle()
        // waitFor was not used, so take() is read directly; no consent or cfw request means
        // nothing was sent while no profile was bound.
        assertTrue(StandInServer.take().none { it.path.startsWith("/consent/") || it.path.startsWith("/cfw/") })

        Cmp.updateIdentifier("player-1", true)
        host.waitFor { uploads().size == 1 }
        // The remembered choice differs from the one given, so it wins.
        assertEquals("PREFERENCE_CENTER_REJECT_ALL", JSONObject(uploads()[0].body).getString("interactionType"))

        // With the profile bound, a new choice uploads and broadcasts again while fetches stay at
        // one.
        Cmp.updateChoice(true)
        host.waitFor { uploads().size == 2 && consentBroadcasts() == 2 }
        assertEquals(1, fetches().size)
        assertEquals("PREFERENCE_CENTER_ALLOW_ALL", JSONObject(uploads()[1].body).getString("interactionType"))
        assertEquals("""{"C0001":1,"C0002":1,"C0004":1}""", savedConsent("player-1"))
        assertEquals(2, consentBroadcasts())
    }

    @Test
    fun reconcileAdChoiceStoresTheOptOutAndSavesTheChoiceLeftByAStartThatFoundTheServerUnreachable() {
        val host = launch()
        // With the server stopped the start cannot complete, so the test waits on the controller's
        // sdkStarting flag rather than on a request.
        StandInServer.stop()
        Cmp.updateIdentifier("player-1", true)
        host.settle()
        host.waitFor { !(Cmp.getWrapper() as OneTrustCmpController).sdkStarting }
        StandInServer.start()
        assertFalse(ccpaOptOut())
        assertTrue(uploads().isEmpty())

        // reconcileAdChoice stores the opt-out at once (false gives opt-out true); with the server
        // back, the cached choice is then uploaded.
        Cmp.reconcileAdChoice("player-1", false)
        host.settle()
        assertTrue(ccpaOptOut())
        host.waitFor { consentBroadcasts() == 1 && uploads().size == 1 }
        // The choice cached by updateIdentifier is saved once the start succeeds.
        assertEquals("PREFERENCE_CENTER_ALLOW_ALL", JSONObject(uploads().single().body).getString("interactionType"))
    }

    @Test
    fun startFailuresAreReportedOnBadData() {
        val host = launch()
        // An HTML answer where JSON is expected makes the start fail; the test waits for the
        // ot_failure analytics event.
        StandInServer.consentAnswer = "<html>maintenance</html>"
        Cmp.updateIdentifier("player-1", true)
        host.waitForRequest("/analytics?event=ot_failure&")
        StandInServer.consentAnswer = null
        assertEquals(listOf("false"), events("one_trust_sdk_activated"))
        // The failure message is a fixed prefix followed by the cause.
        assertTrue(events("ot_failure").single().startsWith("SDK start failed: "))
        assertTrue(uploads().isEmpty())
    }

    @Test
    fun ccpaProviderAppliesTheStoredOptOutToAnalyticsAtProcessStart() {
        // Makes the analytics debug lines visible to ShadowLog so the collection switches can be
        // read.
        ShadowLog.setLoggable("FA", Log.DEBUG)
        // commit writes synchronously, so the opt-out is stored before the provider is set up.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ccpa_opt_out", true).commit()
        Robolectric.setupContentProvider(CcpaInitProvider::class.java)
        // Analytics switches collection on its worker: off at first, then as the stored choice says.
        val switches = { ShadowLog.getLogsForTag("FA").map { it.msg }.filter { it.startsWith("Setting app measurement enabled (FE)") } }
        val end = System.currentTimeMillis() + 20_000
        // Polls with Thread.sleep, because this test launches no Host that it could settle.
        while (switches().size < 2 && System.currentTimeMillis() < end) Thread.sleep(100)
        // Both of the last two switches read false: the initial off and the one applied from
        // ccpa_opt_out true.
        assertEquals(List(2) { "Setting app measurement enabled (FE): false" }, switches().takeLast(2))
    }

    @Test
    fun gdprShowsOneButtonPerActionAndEndsOnAcceptOrOk() {
        val host = launch()
        // The actions argument is a JSON array of title and url objects; each becomes a button,
        // and an OK button follows them.
        Gdpr.show("Your privacy", "We use data to run the game.", """[{"title":"Privacy policy","url":"https://example.com/privacy"}]""")
        host.settle()
        val activity = host.activity
        assertEquals("Your privacy", activity.findViewById<TextView>(ViewIds.gdprTitle)!!.text)
        assertEquals("We use data to run the game.", activity.findViewById<TextView>(ViewIds.gdprBody)!!.text)
        val buttons = activity.findViewById<ViewGroup>(ViewIds.gdprButtons)!!
        val titles = (0 until buttons.childCount).map { buttons.getChildAt(it).findViewById<TextView>(ViewIds.gdprButtonText)!!.text.toString() }
        assertEquals(listOf("Privacy policy", "OK"), titles)
        host.scripts()

        // onAccept ends the dialog and reports onDismissed.
        Gdpr.onAccept()
        host.settle()
        assertEquals(listOf("nsdk.gdpr.onDismissed()"), host.scripts())

        // Clicking OK at index 1 removes the button container and reports onDismissed again.
        buttons.getChildAt(1).performClick()
        host.settle()
        assertNull(activity.findViewById(ViewIds.gdprButtons))
        assertEquals(listOf("nsdk.gdpr.onDismissed()"), host.scripts())

        // Shown once: the next show ends at once without a dialog.
        Gdpr.show("Your privacy", "Again", "[]")
        host.settle()
        assertNull(activity.findViewById(ViewIds.gdprButtons))
        assertEquals(listOf("nsdk.gdpr.onDismissed()"), host.scripts())

        // Not shown yet, with unreadable actions: only OK.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("gdpr_showed").commit()
        Gdpr.show("Your privacy", "No links", "not json")
        host.settle()
        val only = activity.findViewById<ViewGroup>(ViewIds.gdprButtons)!!
        assertEquals(1, only.childCount)
        assertEquals("OK", only.getChildAt(0).findViewById<TextView>(ViewIds.gdprButtonText)!!.text.toString())
    }
}
