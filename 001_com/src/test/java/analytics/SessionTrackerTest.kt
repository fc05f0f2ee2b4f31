/*
 * Robolectric tests that start the app through Host, move time on with settle, passTime and await,
 * and check what the logger and the watchdog send to StandInServer. Every check takes the recorded
 * requests for one path. A take returns those requests and drains them, so a count covers only
 * what was sent since the last take. launch drains the requests of the app's own start unless a
 * test asks to keep them. tearDown finishes the activity, puts the log status back to 200 and
 * drains whatever is left.
 */
package analytics

import androidx.preference.PreferenceManager
import com.norsalix.green.generalcocossdk.jsb.nativecall.Logger
import com.norsalix.green.generalcocossdk.jsb.nativecall.Watchdog
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Host
import stubs.StandInServer

/** The logger's and the watchdog's jobs, each from the start through the flat objects. */
@RunWith(RobolectricTestRunner::class)
class SessionTrackerTest {
    /**
     * Set only by launch, and tearDown reads it, so each test has to call launch before anything
     * else.
     */
    private lateinit var host: Host

    /** Starts the app; the start's own requests are dropped unless [keepStart]. */
    private fun launch(keepStart: Boolean = false) = Host().launch().also { host = it; if (!keepStart) StandInServer.take() }

    /**
     * Turns the JSON body of each request into its "logEntries" objects and joins them in one
     * list; two batches of 2 and 3 entries give 5.
     */
    private fun entries(logs: List<StandInServer.Request>) =
        logs.flatMap { r -> JSONObject(r.body).getJSONArray("logEntries").let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }

    @After
    fun tearDown() {
        // Ending the activity at once stops the watchdog thread and the uploaders before the next test.
        host.finish()
        // A test that switched the log endpoint to 500 would otherwise make the next test's
        // uploads fail.
        StandInServer.logStatus = 200
        StandInServer.take()
    }

    /**
     * The start request is kept, so new_install can be counted: it is sent once to each of two
     * endpoints on the first start and never after a restart.
     */
    @Test
    fun sessionCountIsKeptAcrossStartsAndNewInstallGoesOutOnlyOnTheFirst() {
        launch(keepStart = true)
        host.settle(500)
        assertEquals(1, Logger.getSessionCount())
        assertEquals(1, StandInServer.take("/analytics?event=new_install").size)
        assertEquals(1, StandInServer.take("/client_event?event=NEW_INSTALL").size)
        // A restart leaves the count at 2 and does not set it back to 1, so the session count is
        // stored.
        Logger.incrementSession()
        host.settle()
        assertEquals(2, Logger.getSessionCount())

        host.restart()
        assertEquals(2, Logger.getSessionCount())
        assertEquals(0, StandInServer.take("/analytics?event=new_install").size + StandInServer.take("/client_event?event=NEW_INSTALL").size)
    }

    @Test
    fun launchIdIsWhatTheServerAnsweredAndABadAnswerKeepsIt() {
        launch()
        val first = Logger.getLaunchId()
        assertTrue("the start asked for a launch id", first > 0)
        // Each answer from the local /launch endpoint is one higher than the last, so a good
        // request moves the id from first to first + 1.
        Logger.requestLaunchId("http://127.0.0.1:${StandInServer.PORT}/launch")
        host.settle(500)
        assertEquals(first + 1, Logger.getLaunchId())
        // An answer that is not launch data leaves the id as it was.
        Logger.requestLaunchId("http://127.0.0.1:${StandInServer.PORT}/logs")
        host.settle(500)
        // The /logs endpoint was reached once with a GET, and the id stayed the same because its
        // answer is not launch data.
        assertEquals(1, StandInServer.take("/logs").count { it.method == "GET" })
        assertEquals(first + 1, Logger.getLaunchId())
        assertEquals("puzzle.merge.hotel.empire", Logger.applicationName())
    }

    @Test
    fun logEventsGoOutInBatchesWithTheSecretAndUpdateBatchPeriodChangesThePeriod() {
        launch()
        // With the new period set, one passTime(5500) still sends the three queued events in a
        // single batch.
        Logger.updateBatchPeriod(20, 5)
        Logger.logEvent("""{"event":"level_start","level":3}""")
        Logger.logEvent(JSONObject("""{"event":"level_end","text":{"score":7}}"""))
        Logger.logEvent("not json")
        host.passTime(5500)
        val batch = StandInServer.take("/logs")
        assertEquals(1, batch.size)
        assertEquals("local-secret", batch[0].headers["X-secret"])
        assertEquals("puzzle.merge.hotel.empire", JSONObject(batch[0].body).getString("applicationName"))
        val events = entries(batch).map { it.getString("event") }
        assertTrue(events.containsAll(listOf("level_start", "level_end")))
        val end = entries(batch).first { it.getString("event") == "level_end" }.getJSONObject("text")
        assertEquals(7, end.getInt("score"))
        // level_end's "text" object keeps its own score and also gets session_num, which is 1 on a
        // first start.
        assertEquals(1, end.getInt("session_num"))
        // The non-JSON string is dropped and never appears in any body.
        assertFalse(batch[0].body.contains("not json"))

        // The next batch waits for the new 20 s period.
        Logger.logEvent("""{"event":"later"}""")
        host.passTime(6000)
        // Six more seconds is less than the new 20 s period, so the event logged after the batch
        // is still held.
        assertEquals(0, StandInServer.take("/logs").size)
    }

    @Test
    fun analyticsAndCustomEventsReachTheirUrls() {
        launch()
        Logger.logAnalytics("""{"event":"tutorial_done"}""")
        Logger.logAnalytics(JSONObject("""{"event":"shop_open"}"""))
        Logger.logAnalytics("{bad")
        Logger.logCustomEvent(JSONObject("""{"event":"custom","type":"script"}"""))
        host.settle(500)
        val analytics = StandInServer.take("/analytics")
        // Sorting and reversing puts tutorial_done before shop_open whatever order they arrived
        // in, and the unreadable "{bad" adds nothing.
        assertEquals(listOf("tutorial_done", "shop_open"), analytics.map { it.path.substringAfter("event=").substringBefore('&') }.sorted().reversed())
        assertTrue(analytics.all { "session_num=1" in it.path && "bundle_id=puzzle.merge.hotel.empire_android" in it.path && it.headers["X-secret"] == "local-secret" })
        val custom = StandInServer.take("/client_event")
        assertEquals(1, custom.size)
        // The custom event's keys become query parameters in the order given, followed by
        // param_n=1.
        assertTrue(custom[0].path.startsWith("/client_event?event=custom&type=script") && "param_n=1" in custom[0].path)
    }

    @Test
    fun metricsGoToTheMetricsUrlInTheBuiltFormat() {
        launch()
        // logMetrics sends its line as given. logMetric builds "name|1|" and then the install id,
        // build version, game, platform and namespace tags, each ending in "<>".
        Logger.logMetrics("fps|58|scene=lobby<>")
        Logger.logMetric("lobby_opened")
        host.passTime(5500)
        val installId = PreferenceManager.getDefaultSharedPreferences(host.activity).getString("install_id", null)
        val metrics = StandInServer.take("/metrics")
        assertEquals(1, metrics.size)
        // substringBefore drops any "; charset" suffix from the content type.
        assertEquals("text/plain", metrics[0].headers["Content-type"]?.substringBefore(';'))
        assertEquals(
            setOf("fps|58|scene=lobby<>", "lobby_opened|1|install_id=$installId<>build_version=0<>game=hotel<>platform=android<>namespace=rc-hotel-android<>"),
            metrics[0].body.lines().toSet()
        )
    }

    @Test
    fun lowMemoryIsLoggedAndPauseHoldsTheUploadsUntilResume() {
        launch()
        host.activity.onLowMemory()
        host.settle()
        assertEquals(1, StandInServer.take("/analytics?event=low_memory_warning").size)
        assertEquals(1, StandInServer.take("/client_event?event=LOW_MEMORY_WARNING").size)
        // While paused, no batch goes out even after a full 6 s. On resume, the low-memory entry
        // and the paused event are sent together.
        host.controller.pause()
        Logger.logEvent("""{"event":"while_paused"}""")
        host.passTime(6000)
        assertEquals(0, StandInServer.take("/logs").size)
        host.controller.resume()
        host.settle(500)
        // Uses the event name inside "text" and falls back to the entry's own "event" field when
        // "text" has none.
        val events = entries(StandInServer.take("/logs")).map { it.getJSONObject("text").optString("event", it.optString("event")) }
        assertTrue(events.toString(), events.containsAll(listOf("LOW_MEMORY_WARNING", "while_paused")))
    }

    @Test
    fun aFailedBatchIsKeptAndALaunchIdRequestToADownServerKeepsTheId() {
        launch()
        val id = Logger.getLaunchId()
        // With /logs returning 500, the batch holding "kept" is sent once and retried three times,
        // which makes the 4 requests counted below.
        StandInServer.logStatus = 500
        Logger.logEvent("""{"event":"kept"}""")
        Logger.requestLaunchId("http://127.0.0.1:9/launch")
        // The client asks again up to three times on a server error, with growing delays.
        var failed = emptyList<StandInServer.Request>()
        // Each poll adds the newly drained requests to failed and stops once 4 have arrived,
        // waiting 30 s at most.
        host.await(30_000, 500) { failed += StandInServer.take("/logs"); failed.takeIf { it.size >= 4 } }
        assertEquals(4, failed.size)
        assertTrue(failed.all { "\"kept\"" in it.body })
        assertEquals(id, Logger.getLaunchId())
        StandInServer.logStatus = 200
        host.passTime(5500)
        // After the server recovers, "kept" is sent once. The next round sends nothing, so the
        // kept batch is not sent twice.
        assertEquals(1, StandInServer.take("/logs").count { "\"kept\"" in it.body })
        // Sent: the next round has nothing to send.
        host.passTime(5500)
        assertEquals(0, StandInServer.take("/logs").size)
    }

    @Test
    fun aBlockedMainThreadStoresTheReportAndTheNextStartLogsItOnce() {
        // The restarter relaunches and then exits the process; the host refuses the exit, which
        // the restarter lets pass.
        launch()
        // Sets new watchdog thresholds, which the watchdog reads at its next round.
        Watchdog.initWatchDog(200, 500)
        // The thread takes the new thresholds from its next round.
        host.passTime(5500)
        val sp = PreferenceManager.getDefaultSharedPreferences(host.activity)
        // The main thread is blocked: the main looper runs nothing while this loop sleeps.
        var waited = 0
        while (sp.getString("ANR_DETECTED", null) == null && waited < 5000) {
            Thread.sleep(100)
            waited += 100
        }
        val report = sp.getString("ANR_DETECTED", null)
        assertNotNull("no report stored", report)
        assertTrue(JSONObject(report!!).getString("msg").contains("Application Not Responding"))
        // A short extra wait lets the restarter start its relaunch activity after the report has
        // been stored.
        Thread.sleep(200)
        val relaunch = shadowOf(host.activity).nextStartedActivity
        // The relaunch intent may name the app through its package or through its component, so
        // either one is accepted.
        assertEquals(host.activity.packageName, relaunch?.`package` ?: relaunch?.component?.packageName)

        host.restart()
        host.passTime(5500)
        // The next start reads the stored report, removes it, and sends it once each to
        // client_event, the logs batch and the metrics.
        assertNull(PreferenceManager.getDefaultSharedPreferences(host.activity).getString("ANR_DETECTED", null))
        assertEquals(1, StandInServer.take("/client_event?event=ANR_DETECTED").size)
        assertEquals(1, entries(StandInServer.take("/logs")).count { it.getJSONObject("text").optString("event") == "ANR_DETECTED" })
        assertEquals(1, StandInServer.take("/metrics").count { it.body.startsWith("anr_detected|1|") })

        // Because the report was removed, a second restart sends no ANR event.
        host.restart()
        assertEquals(0, StandInServer.take("/client_event?event=ANR_DETECTED").size)
    }
}
