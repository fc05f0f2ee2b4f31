/*
 * The README's example of a caller of the consent library's UI. The UI is reached by a caller
 * that holds a FragmentActivity (the game's own activity is not one); this class does that
 * caller's part and no more: the stand-in server (with the app's process), startSDK, a plain
 * FragmentActivity and the chosen CmpUtils entry. The host then takes a picture of the screen (as
 * the player's @shot) and prints the listener's events and what the stand-in received. Started
 * like the player:
 *   mvn -B -q test -Dtest=ConsentUi -Dsurefire.failIfNoSpecifiedTests=false -Dentry=banner|pc|agegate|ucp [-Dtv=true] -Dshot=<png>
 * -Dtv=true makes the device a TV, where the banner and preference center entries open the TV
 * screens.
 */
package stubs

import androidx.fragment.app.FragmentActivity
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Internal.Event.UIEvent
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTConsentUICallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils
import com.lansano.otpublishers.headless.cmp.ucp.ui.fragments.ConsentPreferencesDialog
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConsentUi {
    @Test
    fun show() {
        val entry = System.getProperty("entry") ?: error("-Dentry=banner|pc|agegate|ucp is missing")
        // The device: a phone, or a TV with -Dtv=true.
        RuntimeEnvironment.setQualifiers(if (System.getProperty("tv") == "true") "w960dp-h540dp-land-television-xhdpi" else "w360dp-h640dp-port-xhdpi")
        val host = Host().startProcess()

        // The caller's part.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val listener = object : ActionEventListener() {
            override fun onActionEvent(event: UIEvent) = println("   event: ${event.type} ${event.data ?: event.uiDisplayReason?.logReason() ?: ""}")
        }
        OTPublishersHeadlessSDK(activity).startSDK(activity.getString(puzzle.merge.hotel.empire.R.string.consent_domain_url), "test-domain", "en", null,
            object : OTCallback {
                override fun onSuccess(response: OTResponse) = activity.runOnUiThread {
                    val sdk = OTPublishersHeadlessSDK(activity)
                    // Why the UI shows: the reason the domain's data gives.
                    val appConfig = JSONObject(response.getResponseData()).getJSONObject("appConfig")
                    val reason = OTUIDisplayReason(appConfig.optInt("bannerReasonCode"), appConfig.optString("bannerReason"))
                    when (entry) {
                        "banner" -> CmpUtils.showBanner(activity, listener, null, reason, sdk)
                        "pc" -> CmpUtils.showPreferenceCenter(activity, listener, null, reason, sdk)
                        "agegate" -> CmpUtils.showAgeGate(activity, null, object : OTConsentUICallback {})
                        "ucp" -> CmpUtils.showUiOnForeground(activity, ConsentPreferencesDialog())
                        else -> error("unknown entry $entry")
                    }
                }
                override fun onFailure(response: OTResponse) = println("   startSDK failed: ${response.getResponseMessage()}")
            })

        // The device's part: the screen settles, its picture, what the stand-in received.
        host.await { activity.supportFragmentManager.fragments.takeIf { it.isNotEmpty() } }
        host.settle(1000)
        println("   shot: ${host.shot(File(System.getProperty("shot") ?: "target/consent-$entry.png")).absolutePath}")
        StandInServer.take().forEach { println("   server: $it") }
    }
}
