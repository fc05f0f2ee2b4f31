package unnamed

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.cmp.CmpDataParser
import com.lansano.otpublishers.headless.cmp.CmpUiDataBuilder
import com.lansano.otpublishers.headless.cmp.ucp.ui.fragments.ConsentPreferencesDialog
import com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.IabIllustrationDetailsFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.TvCmpHelper
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.Host
import stubs.StandInServer

/** The consent library's screens on a plain FragmentActivity, with the data the SDK's start stored from the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ConsentUiTest {
    private lateinit var host: Host
    private lateinit var activity: FragmentActivity
    private val data = File("stubs/data/consent/test-domain")

    @Before
    fun start() {
        host = Host().launch()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var started: Boolean? = null
        val callback = object : OTCallback {
            override fun onSuccess(response: OTResponse) { started = true }
            override fun onFailure(response: OTResponse) { started = false }
        }
        OTPublishersHeadlessSDK(activity).startSDK(activity.getString(puzzle.merge.hotel.empire.R.string.consent_domain_url), "test-domain", "en", null, callback)
        assertEquals(true, host.await { started })
        StandInServer.take()
    }

    @After
    fun finish() {
        host.finish()
        IabIllustrationDetailsFragment.pcData = null
    }

    /** The rows a list shows, laid out as on a screen. */
    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        layout(0, 0, 1080, measuredHeight)
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun ucpSheetListsTheDataFilesPurposesAndSavesOneSwitchedOff() {
        val purposes = JSONObject(File(data, "banner.json").readText()).getJSONObject("ucPurposesData").getJSONArray("purposes")
        val sheet = ConsentPreferencesDialog()
        sheet.show(activity.supportFragmentManager, "OT_UC_PURPOSES")
        host.settle()
        val rows = sheet.dialog!!.findViewById<RecyclerView>(R.id.consent_preferences_list).rows()
        assertEquals((0 until purposes.length()).map { purposes.getJSONObject(it).getString("label") }, rows.map { it.text(R.id.purpose_name) })

        val toggle = rows[1].findViewById<SwitchCompat>(R.id.purpose_toggle)
        assertTrue(toggle.isChecked)
        toggle.performClick()
        sheet.dialog!!.findViewById<View>(R.id.btn_save_consent_preferences).performClick()
        val upload = host.await { StandInServer.requests.firstOrNull { it.method == "POST" && it.path == "/consent/test-domain.json" } }!!
        val statuses = JSONObject(upload.body).getJSONObject("consent").getJSONArray("purposesStatus")
        val status = (0 until statuses.length()).map { statuses.getJSONObject(it) }.associate { it.getString("groupId") to it.getBoolean("status") }
        assertEquals(mapOf("C0001" to true, "C0002" to true, purposes.getJSONObject(1).getString("id") to false), status)
        assertFalse(sheet.isAdded)
    }

    @Test
    fun illustrationsScreenListsThePurposesIllustrations() {
        val stored = activity.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
        val groups = JSONObject(stored.getString("OT_CMP_PC_DATA", null)!!).getJSONObject("pcUIData").getJSONObject("purposeTree").getJSONArray("purposes")
        val purpose = (0 until groups.length()).map { groups.getJSONObject(it) }.single { it.has("iabIllustrations") }
        IabIllustrationDetailsFragment.pcData = TvCmpHelper.getPcDataModel(activity)
        val screen = IabIllustrationDetailsFragment()
        screen.sdk = OTPublishersHeadlessSDK(activity)
        screen.illustrationJson = purpose
        screen.show(activity.supportFragmentManager, "OT_IAB_ILLUSTRATION_DETAILS_TAG")
        host.settle()

        val dialog = screen.dialog!!
        assertEquals("Illustrations", dialog.findViewById<TextView>(R.id.iab_illustration_title).text.toString())
        assertEquals(purpose.getString("groupName"), dialog.findViewById<TextView>(R.id.iab_group_name).text.toString())
        val illustrations = purpose.getJSONArray("iabIllustrations")
        val rows = dialog.findViewById<RecyclerView>(R.id.iab_illustration_details_list).rows()
        // Two header rows, one row per illustration, then the footer.
        assertEquals((0 until illustrations.length()).map { illustrations.getString(it) }, rows.subList(2, rows.size - 1).map { it.text(R.id.iab_illustration_purpose_item) })
    }

    @Test
    fun bothDataBuildersCarryTheBannerTitle() {
        val title = JSONObject(File(data, "banner.json").readText()).getJSONObject("bannerUIData").getJSONObject("summary").getJSONObject("title").getString("text")
        assertEquals(title, CmpUiDataBuilder(22, activity, 0.toByte()).getBannerProperty(false)!!.c.text)
        assertEquals(title, CmpDataParser(22, activity).parseBannerProperty(false)!!.titleProperty.text)
    }
}
