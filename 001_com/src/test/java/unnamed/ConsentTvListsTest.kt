/*
 * Exercises the TV vendor list, the SDK list and their filter dialog inside the TV consent
 * container, under Robolectric with television qualifiers. Each test starts Host and the SDK on a
 * plain FragmentActivity. It then opens the container on page 1 and reaches a list either through
 * the container's showVendorList call or through a group's SDK link. Rows are measured by hand so
 * all of them exist, and they are focused or pressed like a remote would do it. Results are
 * compared with vendors.json and preferences.json, with the consent values the SDK reports, and
 * with the events the container's listener collects.
 */
package unnamed

import android.app.UiModeManager
import android.content.res.Configuration
import android.view.KeyEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Internal.Event.UIEvent
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.GoogleVendorDetailFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.IabVendorDetailFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.PreferenceCenterFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.PurposeFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.QrCodeBottomSheetFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvConsentDialogFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvSdkListFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvVendorListFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvGroupDetailFragment
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import stubs.Host

/** The TV vendor and SDK lists on a plain FragmentActivity of a TV, with the data the SDK's start stored from the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class ConsentTvListsTest {
    private lateinit var host: Host
    private lateinit var activity: FragmentActivity
    private lateinit var sdk: OTPublishersHeadlessSDK
    private val events = mutableListOf<UIEvent>()
    /**
     * Both data files are parsed once per test instance, and the tests compare the lists against
     * these parsed copies.
     */
    private val vendors = JSONObject(File("stubs/data/consent/test-domain/vendors.json").readText())
    private val iabVendors = vendors.getJSONObject("iab2V2Vendors").getJSONObject("vendors")
    private val pcUIData = JSONObject(File("stubs/data/consent/test-domain/preferences.json").readText()).getJSONObject("pcUIData")
    private val heading = pcUIData.getJSONObject("general").getString("headingAriaLabel")
    /**
     * Only groups that carry firstPartyCookies are kept, so groups[0] and groups[1] are the first
     * two groups that have SDKs, not the first two groups in the file.
     */
    private val groups = pcUIData.getJSONObject("purposeTree")
        .getJSONArray("purposes").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }.filter { it.has("firstPartyCookies") }

    @Before
    fun start() {
        host = Host().launch()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        sdk = OTPublishersHeadlessSDK(activity)
        assertEquals(true, host.startConsent(sdk, activity))
    }

    @After
    fun finish() = host.finish()

    /** The TV container on the preference center, as the app's entry shows it. */
    private fun container() = TvConsentDialogFragment().also {
        it.pageState = 1
        it.otPublishersSdk = sdk
        it.eventListener = object : ActionEventListener() {
            // Appends without a lock, and the vendor test reads the list in full at its end.
            override fun onActionEvent(event: UIEvent) { events += event }
        }
        it.show(activity.supportFragmentManager, "OT_TV_CONTAINER")
        host.settle()
    }

    /** The vendor list as the container's vendor-list action opens it. */
    private fun vendorList(): TvVendorListFragment {
        val container = container()
        // The list opens inside the container's child manager under OT_VENDOR_LIST, which is where
        // the lookup below searches.
        container.showVendorList(null, false, false)
        host.settle()
        return container.childFragmentManager.findFragmentByTag("OT_VENDOR_LIST") as TvVendorListFragment
    }

    /** The SDK list as the SDK link of the group [name]'s details opens it. */
    private fun sdkList(name: String): TvSdkListFragment {
        val container = container()
        val pc = container.childFragmentManager.findFragmentById(R.id.tv_fragment_container) as PreferenceCenterFragment
        // indexOf returns -1 for an unknown name, so a wrong group name fails here with an
        // out-of-range index.
        pc.groupList.rows().let { it[it.names().indexOf(name)] }.focus()
        (pc.childFragmentManager.findFragmentById(R.id.ot_pc_tv_detail) as TvGroupDetailFragment).requireView().findViewById<View>(R.id.list_of_sdks_tv).press()
        return container.childFragmentManager.findFragmentByTag("OT_SDK_LIST") as TvSdkListFragment
    }

    /**
     * Searches the dialog's window, not the fragment's view, because these lists and filters are
     * shown as dialogs; dialog!! fails if the fragment has no dialog.
     */
    private fun DialogFragment.view(id: Int): View = dialog!!.findViewById(id)

    private fun DialogFragment.rows(id: Int) = (view(id) as RecyclerView).rows()

    /** The rows a list shows, laid out as on a screen. */
    private fun RecyclerView.rows(): List<View> {
        // 1080 wide with UNSPECIFIED height, so the list grows to its content and every row is
        // laid out and counted.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        layout(0, 0, 1080, measuredHeight)
        return (0 until childCount).map { getChildAt(it) }
    }

    /**
     * A row either holds a tv_grp_name view or is itself a TextView; the cast fails for any other
     * kind of row.
     */
    private fun List<View>.names() = map { (it.findViewById<TextView>(R.id.tv_grp_name) ?: it as TextView).text.toString() }

    /** The remote's key on a control, which has the focus as on a TV. */
    private fun View.press(keyCode: Int = KeyEvent.KEYCODE_DPAD_CENTER) {
        requestFocus()
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        host.settle()
    }

    /**
     * Moves focus without sending a key, like moving the remote's selection, which is what brings
     * up a row's detail pane.
     */
    private fun View.focus() {
        requestFocus()
        host.settle()
    }

    private fun name(vendors: JSONObject, id: String) = vendors.getJSONObject(id).getString("name")

    /**
     * Turns the group's firstPartyCookies array into a list of SDK objects in data order.
     */
    private fun sdks(group: JSONObject) = group.getJSONArray("firstPartyCookies").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    @Test
    fun vendorListShowsTheIabVendorsAndTheFocusedOnesDetailsWhoseConsentCheckboxStoresItsConsent() {
        val list = vendorList()
        val rows = list.rows(R.id.tv_grp_list)
        // The rows are expected in name-sorted order, while the data keys are in file order, hence
        // the sorted() call.
        assertEquals(iabVendors.keys().asSequence().map { name(iabVendors, it) }.sorted().toList(), rows.names())

        rows[1].focus()
        val detail = list.childFragmentManager.findFragmentById(R.id.vendor_detail_container) as IabVendorDetailFragment
        // Finds which vendor id belongs to the second row's name, so the consent checks below use
        // the vendor the pane shows.
        val vendor = iabVendors.keys().asSequence().first { name(iabVendors, it) == rows.names()[1] }
        assertEquals(name(iabVendors, vendor), detail.requireView().findViewById<TextView>(R.id.vendor_name_tv).text.toString())
        // The vendor starts with consent status 1, and pressing the consent card must change the
        // stored status to 0.
        assertEquals(1, sdk.getVendorDetails("iab", vendor)!!.getInt("consentStatus"))

        detail.requireView().findViewById<View>(R.id.tv_vd_card_consent).press()
        assertEquals(0, sdk.getVendorDetails("iab", vendor)!!.getInt("consentStatus"))
        // Exactly two events must have arrived by now, in this order: type 12 with no id, then
        // type 15 with the vendor id.
        assertEquals(listOf(12 to null, 15 to vendor), events.map { it.type to it.id })
    }

    @Test
    fun googleTabShowsTheGoogleVendorsDetailsAndItsPolicyAsAQrCode() {
        val google = vendors.getJSONObject("googleVendors").getJSONObject("vendors")
        val list = vendorList()
        // Pressing tv_iab_tab switches the list to the googleVendors entries, which are expected
        // in key order without sorting.
        list.view(R.id.tv_iab_tab).press()
        assertEquals(google.keys().asSequence().map { name(google, it) }.toList(), list.rows(R.id.tv_grp_list).names())
        val detail = list.childFragmentManager.findFragmentById(R.id.vendor_detail_container) as GoogleVendorDetailFragment
        // After the switch, the detail pane shows the vendor under the first key.
        assertEquals(name(google, google.keys().next()), detail.tvVendorName.text.toString())

        detail.tvPolicyUrl.press()
        val sheet = detail.childFragmentManager.findFragmentByTag("QRCode") as QrCodeBottomSheetFragment
        // Pressing the policy text opens a QrCodeBottomSheetFragment under tag QRCode in the
        // detail's child manager, carrying the vendor's policyUrl and the same title text.
        assertEquals(google.getJSONObject(google.keys().next()).getString("policyUrl"), sheet.policyUrl)
        assertEquals(detail.tvPolicyUrl.text.toString(), sheet.view(R.id.ot_vl_tv_header_title_qrcode).let { (it as TextView).text.toString() })
        // With a policy URL present, the QR image view must hold a drawable.
        assertNotNull((sheet.view(R.id.ot_tv_qrcode_img_qrcode) as ImageView).drawable)
    }

    @Test
    fun googleVendorWithoutAPolicyUrlOpensTheQrSheetWithoutACode() {
        val list = vendorList()
        list.view(R.id.tv_iab_tab).press()
        val detail = list.childFragmentManager.findFragmentById(R.id.vendor_detail_container) as GoogleVendorDetailFragment
        // Removing policyUrl from the detail's own vendorDetails object before the press makes the
        // sheet open with a null URL; the sheet keeps its title but shows no drawable.
        detail.vendorDetails!!.remove("policyUrl")

        detail.tvPolicyUrl.press()
        val sheet = detail.childFragmentManager.findFragmentByTag("QRCode") as QrCodeBottomSheetFragment
        assertNull(sheet.policyUrl)
        assertEquals(detail.tvPolicyUrl.text.toString(), sheet.view(R.id.ot_vl_tv_header_title_qrcode).let { (it as TextView).text.toString() })
        assertNull((sheet.view(R.id.ot_tv_qrcode_img_qrcode) as ImageView).drawable)
    }

    @Test
    fun purposeFilterNarrowsTheListToTheVendorsOfTheChosenPurpose() {
        // With a screen reader on an Amazon TV, the list and the filter read out their titles as headings.
        ShadowBuild.setManufacturer("Amazon")
        shadowOf(activity.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val reader = shadowOf(activity.getSystemService(AccessibilityManager::class.java)).apply { setEnabled(true) }
        val list = vendorList()
        list.view(R.id.ot_vl_tv_filter).press()
        val filter = list.childFragmentManager.findFragmentByTag("OT_VENDOR_FILTER") as DialogFragment
        // Time is moved on by 500 ms before reading the announcements, so any announcement posted
        // with a delay has been sent.
        host.passTime(500)
        val titles = listOf(list.view(R.id.tv_vl_title), filter.view(R.id.ot_tv_filter_title)).map { (it as TextView).text }
        // There must be exactly two announcements, the list title and then the filter title, each
        // in the form title, a full stop and a space, then headingAriaLabel.
        assertEquals(titles.map { "$it. $heading" }, reader.sentAccessibilityEvents.filter { it.eventType == AccessibilityEvent.TYPE_ANNOUNCEMENT }.map { it.text.joinToString() })
        val purposes = filter.rows(R.id.ot_tv_filter_list)
        // The filter offers a single purpose for the vendor list in this data.
        assertEquals(listOf("Create profiles for personalised advertising"), purposes.names())

        purposes[0].press()
        // Choosing the purpose and applying the filter must leave only that purpose's vendors in
        // the list.
        filter.view(R.id.ot_tv_filter_apply).press()
        assertEquals(listOf("Puzzle Ads Network"), list.rows(R.id.tv_grp_list).names())
    }

    @Test
    fun sdkListShowsTheSdksAndTheFocusedOnesPaneWhoseCheckboxHoldsItsConsent() {
        // The first group with SDKs must hold exactly one, otherwise single fails.
        val analytics = sdks(groups[0]).single()
        val list = sdkList(groups[0].getString("groupName"))
        val rows = list.rows(R.id.tv_sdk_list)
        assertEquals(listOf(analytics.getString("name")), rows.names())

        rows[0].focus()
        val pane = list.childFragmentManager.findFragmentById(R.id.ot_sdk_detail_container) as PurposeFragment
        assertEquals(analytics.getString("name"), pane.requireView().findViewById<TextView>(R.id.ot_tv_sdk_detail_name).text.toString())
        // The SDK starts with consent 1, and pressing offCheckBox must store 0 and clear
        // consentCheckBox in the same pane.
        assertEquals(1, sdk.getSDKConsentStatusLocal(analytics.getString("sdkId")))

        pane.offCheckBox.press()
        assertEquals(0, sdk.getSDKConsentStatusLocal(analytics.getString("sdkId")))
        assertEquals(false, pane.consentCheckBox.isChecked)
    }

    @Test
    fun sdkFilterNarrowsTheListToTheSdksOfTheChosenPurpose() = narrowSdkListByFilter()

    /** Opens the SDK list of the second group, and its filter, which narrows it to the first group's SDKs. */
    private fun narrowSdkListByFilter() {
        val list = sdkList(groups[1].getString("groupName"))
        list.view(R.id.ot_sdk_tv_filter).press()
        val filter = list.childFragmentManager.findFragmentByTag("OT_VENDOR_FILTER") as DialogFragment
        val purposes = filter.rows(R.id.ot_tv_filter_list)
        // The filter lists every group that has SDKs, in the same order as groups.
        assertEquals(groups.map { it.getString("groupName") }, purposes.names())

        // The list's own group comes chosen: choose the other one instead.
        purposes[0].press()
        purposes[1].press()
        filter.view(R.id.ot_tv_filter_apply).press()
        assertEquals(sdks(groups[0]).map { it.getString("name") }, list.rows(R.id.tv_sdk_list).names())
    }

    @Test
    fun sdkFilterNarrowsTheListWhenTheDataGivesNoSummaryTitleOrMenuFocusTextColour() {
        // The colours are removed from the stored data before any container opens, and the same
        // filter flow must then still narrow the list.
        val store = activity.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0)
        val pcData = JSONObject(store.getString("OT_CMP_PC_DATA", "")!!)
        pcData.getJSONObject("pcUIData").getJSONObject("summary").getJSONObject("title").remove("textColor")
        pcData.getJSONObject("pcUIData").getJSONObject("menu").remove("focusTextColor")
        store.edit().putString("OT_CMP_PC_DATA", pcData.toString()).commit()
        narrowSdkListByFilter()
    }
}
