/*
 * Robolectric tests of the bridge that the game script calls through Utils: device facts,
 * clipboard and share, web view answers, system intents, video playback, review, vibration, quick
 * actions, the age check, and back and low-memory events. Each test starts the app through Host.
 * launch drains the start's scripts, so utilsScripts returns only the "nsdk.utils." and
 * "nsdk.age." calls made since then. Intents the app started are read one by one from the
 * activity's shadow. The results go back to the script as those calls, and each case checks that
 * exactly one call arrives.
 */
package app.device

import android.app.ActivityManager
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.VibratorManager
import android.provider.Settings
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.view.children
import androidx.media3.ui.PlayerView
import com.norsalix.green.generalcocossdk.DrawableIds
import com.norsalix.green.generalcocossdk.ViewIds
import com.norsalix.green.generalcocossdk.jsb.nativecall.Utils
import org.json.JSONArray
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
import org.robolectric.shadows.ShadowLog
import puzzle.merge.hotel.empire.AppActivity
import stubs.Host

@RunWith(RobolectricTestRunner::class)
class PlatformBridgeTest {

    companion object {
        /**
         * The exact error text sent to the script when the user comes back from the web view
         * without an answer.
         */
        private const val CLOSED = "No result. User closed the web view."
    }

    private lateinit var host: Host

    /**
     * Reading scripts() once here drains what the start produced, so later reads begin empty.
     */
    private fun launch() = Host().launch().also { host = it; it.scripts() }

    /** Ending the activity at once stops its watchdog thread and uploaders before the next test. */
    @After
    fun finish() {
        // finish only runs when a test actually got as far as launching.
        if (::host.isInitialized) host.finish()
    }

    /** The utils and age lines the script got since the last take. */
    private fun Host.utilsScripts() = scripts().filter { it.startsWith("nsdk.utils.") || it.startsWith("nsdk.age.") }

    /**
     * Drains every intent started since the last read, oldest first. The sequence ends when the
     * shadow returns null.
     */
    private fun Host.started() = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    @Test
    fun deviceInfoAndAnInstallIdThatOutlivesARestart() {
        val host = launch()
        val activity = host.activity
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "5f3a9c")
        // buildVersion returns the whole long version code as a string: 4_000_000_123 becomes
        // "4000000123".
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).longVersionCode = 4_000_000_123L
        shadowOf(activity.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 3_221_225_472L })

        assertEquals("Robolectric", Utils.deviceName())
        assertEquals("5f3a9c", Utils.androidId())
        assertEquals("4000000123", Utils.buildVersion())
        assertEquals("puzzle.merge.hotel.empire", Utils.bundleId())
        // getTotalMem gives megabytes: 3_221_225_472 bytes divided by 1_048_576 is 3072.
        assertEquals(3072, Utils.getTotalMem())
        val installId = Utils.getInstallID()!!
        // 36 characters of hex digits and dashes, which is the shape of a UUID. The same value
        // after the restart shows the id is stored, not made again.
        assertTrue(installId.matches(Regex("[0-9a-f-]{36}")))

        host.restart()
        assertEquals(installId, Utils.getInstallID())
    }

    @Test
    fun copyToClipboardAndShareThroughAChooser() {
        val host = launch()
        Utils.copyToClipboard("invite code 42")
        Utils.share("Come play", "https://example.com/invite")
        host.settle()

        val clip = host.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("invite code 42", clip.getItemAt(0).text.toString())
        val chooser = host.started().single { it.action == Intent.ACTION_CHOOSER }
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("Come play", send.getStringExtra(Intent.EXTRA_SUBJECT))
        // The shared text is the subject, a space, then the url.
        assertEquals("Come play https://example.com/invite", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun webViewAnswersOnceWithTheReturnedUrlOrAnError() {
        val host = launch()
        Utils.openWebView("https://example.com/help")
        host.settle()
        assertEquals("https://example.com/help", host.started().single { it.action == Intent.ACTION_VIEW }.dataString)
        // The page sends the user back with an answer: onNewIntent, then onResume.
        host.controller.pause()
        // An answer counts only when it comes as a new intent between pause and resume. The bridge
        // reports it once as a success, with the URL quoted as a JSON string.
        host.controller.newIntent(Intent(host.activity, AppActivity::class.java).setData(Uri.parse("hotel://help?done=1")))
        host.controller.resume()
        host.settle()
        assertEquals(listOf("nsdk.utils.onWebViewSuccess(${JSONObject.quote("hotel://help?done=1")})"), host.utilsScripts())

        // The user comes back without an answer.
        Utils.openWebView("https://example.com/help")
        host.settle()
        // pause() returns the controller, so resume() can be chained onto it.
        host.controller.pause().resume()
        host.settle()
        assertEquals(listOf("nsdk.utils.onWebViewError(\"$CLOSED\")"), host.utilsScripts())

        // Nothing can show the page.
        shadowOf(host.activity.application).checkActivities(true)
        Utils.openWebView("https://example.com/help")
        host.settle()
        host.controller.pause().resume()
        host.settle()
        val scripts = host.utilsScripts()
        assertEquals(1, scripts.size)
        assertTrue(scripts[0], scripts[0].startsWith("nsdk.utils.onWebViewError(\"android.content.ActivityNotFoundException"))
    }

    @Test
    fun openSettingsAndHideAppStartTheirIntents() {
        val host = launch()
        Utils.openSettings()
        Utils.hideApp()
        host.settle()

        val started = host.started()
        val settings = started.single { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        assertEquals("package:puzzle.merge.hotel.empire", settings.dataString)
        val home = started.single { it.action == Intent.ACTION_MAIN && it.hasCategory(Intent.CATEGORY_HOME) }
        // The home intent carries only FLAG_ACTIVITY_NEW_TASK, so the whole flags value is
        // compared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.flags)
    }

    @Test
    fun videoPausesWithTheAppAndEndsByItsCloseButtonOrStopVideo() {
        val host = launch()
        val url = "file:///android_asset/intro.mp4"
        // true shows the overlay player, with its back button and speed overlay. false adds a bare
        // PlayerView without controls as the last child of the content view.
        Utils.playVideo(url, true)
        host.settle()
        val overlayPlayer = host.activity.findViewById<PlayerView>(ViewIds.playerView)!!
        assertNotNull(overlayPlayer.player)
        assertNotNull(overlayPlayer.findViewById<ImageButton>(ViewIds.exoBack))
        assertNotNull(host.activity.findViewById<ViewGroup>(ViewIds.speedOverlay))
        // Leaving the app pauses the overlay's video; it stays paused on return.
        host.controller.pause().resume()
        // The overlay video does not start again by itself when the app resumes.
        assertFalse(overlayPlayer.player!!.playWhenReady)
        // The skip button removes the overlay and sends onVideoEnd once.
        host.activity.findViewById<ImageButton>(ViewIds.skipButton)!!.performClick()
        host.settle()
        assertNull(host.activity.findViewById(ViewIds.playerView))
        assertEquals(listOf("nsdk.utils.onVideoEnd()"), host.utilsScripts())

        Utils.playVideo(url, false)
        host.settle()
        val content = host.activity.findViewById<ViewGroup>(android.R.id.content)!!
        val bare = content.children.last() as PlayerView
        assertFalse(bare.useController)
        // The bare video pauses with the app and plays again on return.
        host.controller.pause()
        assertFalse(bare.player!!.playWhenReady)
        // The bare video, unlike the overlay, plays again on resume.
        host.controller.resume()
        assertTrue(bare.player!!.playWhenReady)
        Utils.stopVideo()
        host.settle()
        assertFalse(bare in content.children)
        // stopVideo takes the view out and clears its player, then sends the same onVideoEnd call.
        assertNull(bare.player)
        assertEquals(listOf("nsdk.utils.onVideoEnd()"), host.utilsScripts())
    }

    @Test
    fun aVideoThatCannotLoadLeavesTheGameAndEnds() {
        val host = launch()
        Utils.playVideo("file:///android_asset/missing.mp4", false)
        host.settle()
        val content = host.activity.findViewById<ViewGroup>(android.R.id.content)!!
        // The load error arrives later, so this polls until some script appears. That script must
        // be onVideoEnd alone, with no player view left behind.
        val ended = host.await { host.utilsScripts().ifEmpty { null } }
        assertEquals(listOf("nsdk.utils.onVideoEnd()"), ended)
        assertTrue(content.children.none { it is PlayerView })
    }

    @Test
    fun reviewWithoutThePlayStoreFailsQuietly() {
        val host = launch()
        ShadowLog.clear()
        Utils.requestReview()
        host.settle()

        // Without the store app, the failure is only logged. No script is called and no review
        // dialog activity is started.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("Play Store app is either not installed") })
        assertEquals(emptyList<String>(), host.utilsScripts())
        assertTrue(host.started().none { it.component?.className?.contains("PlayCoreDialogWrapperActivity") == true })
    }

    @Test
    fun vibrateTakesMilliseconds() {
        val host = launch()
        Utils.vibrate(300f)
        host.settle()

        val vibrator = host.activity.getSystemService(VibratorManager::class.java)!!.defaultVibrator
        // The float argument becomes a whole number of milliseconds: 300f vibrates for 300 ms.
        assertEquals(300L, shadowOf(vibrator).milliseconds)
    }

    @Test
    fun quickActionsArePublishedWithTheirIconsAndABadListChangesNothing() {
        val host = launch()
        val actions = JSONArray()
            .put(JSONObject().put("type", "daily").put("body", "Daily").put("title", "Daily bonus").put("icon", 0).put("url", JSONObject.NULL))
            .put(JSONObject().put("type", "shop").put("body", "Shop").put("title", "Open the shop").put("icon", 28).put("url", "https://example.com/shop"))
            .put(JSONObject().put("type", "spin").put("body", "Spin").put("title", "Free spin").put("icon", 29).put("url", JSONObject.NULL))
        // icon is an index into the drawable range: 0 gives its first id and 28 its last. 29 is
        // past the 29 icons (0 to 28), so the "spin" shortcut has no icon.
        Utils.createQuickActions(actions.toString())
        host.settle()

        val manager = host.activity.getSystemService(ShortcutManager::class.java)!!
        val shortcuts = manager.dynamicShortcuts.associateBy { it.id }
        assertEquals(setOf("daily", "shop", "spin"), shortcuts.keys)
        // Reached by reflection, because getIcon is not part of ShortcutInfo's public API.
        val icon = ShortcutInfo::class.java.getMethod("getIcon")
        assertEquals(DrawableIds.drawableId7f08015a, (icon.invoke(shortcuts["daily"]) as Icon).resId)
        assertEquals(DrawableIds.drawableId7f080176, (icon.invoke(shortcuts["shop"]) as Icon).resId)
        assertNull(icon.invoke(shortcuts["spin"]))
        assertEquals("Open the shop", shortcuts["shop"]!!.longLabel)
        assertEquals("Shop", shortcuts["shop"]!!.shortLabel)
        assertEquals(Intent.ACTION_VIEW, shortcuts["shop"]!!.intent!!.action)
        // A url gives an ACTION_VIEW intent on that url. A null url gives an intent aimed at the
        // app's own package.
        assertEquals("https://example.com/shop", shortcuts["shop"]!!.intent!!.dataString)
        assertEquals(host.activity.packageName, shortcuts["daily"]!!.intent!!.`package`)
        // The 29 icons resolve at the ids the code holds (0x7f08015a..0x7f080176).
        (0x7f08015a..0x7f080176).forEach { assertNotNull(host.activity.getDrawable(it)) }

        // Every key is required (icon and url may be null): a short entry spoils the list, and the
        // published shortcuts stay.
        Utils.createQuickActions("""[{"type":"daily","body":"Daily","title":"Daily bonus"}]""")
        host.settle()
        assertEquals(setOf("daily", "shop", "spin"), manager.dynamicShortcuts.map { it.id }.toSet())
    }

    @Test
    fun ageCheckReportsTheServiceErrorOnceAndUnreadableParams() {
        val host = launch()
        Utils.checkUserAge("""{"timeout":500}""")
        // 600 ms is past the 500 ms timeout from the params, so the service error has arrived,
        // wrapped as a ConsentException.
        host.passTime(600)
        assertEquals(
            listOf("nsdk.age.onCheckError(\"consent.ConsentException: Age Signals Error(-2): Play Store not found.\")"),
            host.utilsScripts()
        )

        Utils.checkUserAge("not json")
        host.settle()
        // Params that do not parse give a fixed error text and no service call.
        assertEquals(listOf("nsdk.age.onCheckError(\"Failed to parse json\")"), host.utilsScripts())
    }

    @Test
    fun backAndLowMemoryReachTheScript() {
        val host = launch()
        @Suppress("DEPRECATION")
        host.activity.onBackPressed()
        host.activity.onLowMemory()
        host.settle()

        // Each event reaches the script once, in the order it happened.
        assertEquals(
            listOf("nsdk.utils.onBackPressed()", "nsdk.utils.onReceiveLowMemoryWarning()"),
            host.utilsScripts()
        )
    }
}
