/*
 * Checks the phone consent screens and the CmpUtils entry calls in Robolectric, on a
 * FragmentActivity held through its ActivityController so a test can pause and resume it. Each
 * test starts Host and the SDK, which store their data in the SharedPreferences the screens read.
 * Some tests edit that stored data through changeStoredPcData or direct string edits before
 * opening a screen. Screens are found by tag through shown or host.await, lists are measured by
 * hand so all rows exist, and results are checked against the JSON files, the POST bodies
 * StandInServer records and the events the listener collects.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Internal.Event.UIEvent
import com.lansano.otpublishers.headless.Public.OTConsentUICallback
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.fragment.SdkListFragment
import com.lansano.otpublishers.headless.UI.fragment.VendorListFragment
import com.lansano.otpublishers.headless.cmp.CmpDataStore
import com.lansano.otpublishers.headless.cmp.ucp.ui.fragments.ConsentPreferencesDialog
import com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.IabIllustrationDetailsFragment
import com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.PreferenceCenterFragment
import com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.VendorDetailFragment
import com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.a
import com.lansano.otpublishers.headless.cmp.ui.tv.TvCmpHelper
import java.io.File
import org.json.JSONArray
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
import org.robolectric.android.controller.ActivityController
import stubs.Host
import stubs.StandInServer

/** The consent library's screens on a plain FragmentActivity, with the data the SDK's start stored from the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ConsentUiTest {
    private lateinit var host: Host
    /**
     * Kept as a controller so the ConsentPreferencesDialog test can pause and resume the activity;
     * activity always reads the controller's current instance.
     */
    private lateinit var screen: ActivityController<FragmentActivity>
    private val activity get() = screen.get()
    private val data = File("stubs/data/consent/test-domain")

    @Before
    fun start() {
        host = Host().launch()
        screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        assertEquals(true, host.startConsent(OTPublishersHeadlessSDK(activity), activity))
    }

    @After
    fun finish() {
        host.finish()
        // pcData lives on IabIllustrationDetailsFragment itself and is set by the illustrations
        // test, so it is cleared here to keep it from reaching later tests.
        IabIllustrationDetailsFragment.pcData = null
    }

    /** The rows a list shows, laid out as on a screen. */
    private fun RecyclerView.rows(): List<View> {
        // 1080 wide with UNSPECIFIED height, so the list grows to its content and every row is
        // laid out and counted.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        layout(0, 0, 1080, measuredHeight)
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The store the SDK's start and the preference center keep their data in. */
    private fun storedPrefs() = activity.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)

    /** Changes the stored preference center data, which the next preference center then uses instead of a fetch. */
    private fun changeStoredPcData(change: JSONObject.() -> Unit) {
        // The !! needs the SDK's start to have stored OT_CMP_PC_DATA; the edit is applied to a
        // parsed copy, which is then written back.
        val stored = storedPrefs()
        val data = JSONObject(stored.getString("OT_CMP_PC_DATA", null)!!).apply(change)
        // Setting OT_CMP_PC_DATA_FETCH_REQUIRED to false and calling commit, not apply, makes the
        // edited data be in the store before the next preference center reads it.
        stored.edit().putString("OT_CMP_PC_DATA", data.toString()).putBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", false).commit()
    }

    @Test
    fun ucpEntryShowsTheSheetWhenTheActivityResumesWithTheDataFilesPurposesAndSavesOneSwitchedOffAndAnOptionTicked() {
        val purposes = JSONObject(File(data, "banner.json").readText()).getJSONObject("ucPurposesData").getJSONArray("purposes")
        // The activity is paused first, so showUiOnForeground must hold the sheet back, which the
        // isAdded check confirms; the sheet is added only after resume.
        screen.pause()
        val sheet = ConsentPreferencesDialog()
        CmpUtils.showUiOnForeground(activity, sheet)
        host.settle()
        assertFalse(sheet.isAdded)
        screen.resume()
        host.settle()
        val rows = sheet.dialog!!.findViewById<RecyclerView>(R.id.consent_preferences_list).rows()
        // One row per purpose in ucPurposesData, labelled in file order.
        assertEquals((0 until purposes.length()).map { purposes.getJSONObject(it).getString("label") }, rows.map { it.text(R.id.purpose_name) })

        // The second purpose starts switched on and is switched off here, and its second option
        // starts unticked and is ticked here, before saving.
        val toggle = rows[1].findViewById<SwitchCompat>(R.id.purpose_toggle)
        assertTrue(toggle.isChecked)
        toggle.performClick()
        val option = rows[1].findViewById<RecyclerView>(R.id.consent_preferences_list_child).rows()[1].findViewById<CheckBox>(R.id.multi_selection)
        assertFalse(option.isChecked)
        option.performClick()
        sheet.dialog!!.findViewById<View>(R.id.btn_save_consent_preferences).performClick()
        val upload = host.await { StandInServer.requests.firstOrNull { it.method == "POST" && it.path == "/consent/test-domain.json" } }!!
        val statuses = JSONObject(upload.body).getJSONObject("consent").getJSONArray("purposesStatus")
        val status = (0 until statuses.length()).map { statuses.getJSONObject(it) }.associate { it.getString("groupId") to it.getBoolean("status") }
        // The upload holds C0001 and C0002 as true and the second purpose's id as false, and no
        // other groups.
        assertEquals(mapOf("C0001" to true, "C0002" to true, purposes.getJSONObject(1).getString("id") to false), status)
        assertFalse(sheet.isAdded)

        val again = ConsentPreferencesDialog()
        CmpUtils.showUiOnForeground(activity, again)
        host.settle()
        // A new sheet must show both options of the second purpose ticked: the one ticked above,
        // plus the first, which the test also expects to be ticked.
        val options = again.dialog!!.findViewById<RecyclerView>(R.id.consent_preferences_list).rows()[1].findViewById<RecyclerView>(R.id.consent_preferences_list_child).rows()
        assertEquals(listOf(true, true), options.map { it.findViewById<CheckBox>(R.id.multi_selection).isChecked })
    }

    @Test
    fun ucpOptionsShownAsButtonsStoreOnlyTheOnePickedAndDataWithoutCustomPreferencesStillStores() {
        val stored = storedPrefs()
        // Replacing the quoted token "CHECKBOXES" with "BUTTONS" in the stored string makes the
        // options show as radio buttons; the quotes keep the replacement to whole JSON string
        // values.
        stored.edit().putString("OT_CMP_UCP_DATA", stored.getString("OT_CMP_UCP_DATA", null)!!.replace("\"CHECKBOXES\"", "\"BUTTONS\"")).commit()
        val sheet = ConsentPreferencesDialog()
        CmpUtils.showUiOnForeground(activity, sheet)
        host.settle()
        val options = sheet.dialog!!.findViewById<RecyclerView>(R.id.consent_preferences_list).rows()[1].findViewById<RecyclerView>(R.id.consent_preferences_list_child).rows()
        options[1].findViewById<RadioButton>(R.id.single_selection).performClick()
        sheet.dialog!!.findViewById<View>(R.id.btn_save_consent_preferences).performClick()
        upload()
        val chosen = JSONObject(stored.getString("OT_CMP_UCP_CONSENT_STATUS", null)!!).getJSONObject("C0004").getJSONObject("userConsentOptions")
        // Picking the second radio button stores OPT1 as 0 and OPT2 as 1 under C0004, so only the
        // option picked is stored as chosen.
        assertEquals(mapOf("OPT1" to 0, "OPT2" to 1), chosen.keys().asSequence().associateWith { chosen.getInt(it) })

        val banner = JSONObject(File(data, "banner.json").readText())
        // With customPreferences removed from the first purpose, saveUcpData must still write
        // OT_CMP_UCP_HIERARCHY, which is expected to hold C0004 with CP1 and its two options.
        banner.getJSONObject("ucPurposesData").getJSONArray("purposes").getJSONObject(0).remove("customPreferences")
        CmpDataStore(activity).saveUcpData(banner.toString())
        assertEquals(JSONObject().put("C0004", JSONObject().put("CP1", JSONArray().put("OPT1").put("OPT2"))).toString(), stored.getString("OT_CMP_UCP_HIERARCHY", null))
    }

    @Test
    fun illustrationsScreenListsThePurposesIllustrations() {
        val stored = storedPrefs()
        val groups = JSONObject(stored.getString("OT_CMP_PC_DATA", null)!!).getJSONObject("pcUIData").getJSONObject("purposeTree").getJSONArray("purposes")
        // Exactly one group in the stored data must carry iabIllustrations, otherwise single
        // fails.
        val purpose = (0 until groups.length()).map { groups.getJSONObject(it) }.single { it.has("iabIllustrations") }
        // The static pcData is set before show because the screen reads it from there; the finish
        // method clears it again.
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

    // Mobile preference center, vendor and SDK lists, vendor details

    private val vendors get() = JSONObject(File(data, "vendors.json").readText())

    /** The preference center as the app would show it, once its own data fetch is in. */
    private fun showPreferenceCenter(sdk: OTPublishersHeadlessSDK? = null): PreferenceCenterFragment {
        val pc = PreferenceCenterFragment()
        pc.sdk = sdk
        pc.show(activity.supportFragmentManager, "OT_PC")
        // The preference center fills its list only after its own data fetch, so this waits until
        // preferences_list has an adapter; the !! fails the test if that never happens.
        host.await { pc.view?.findViewById<RecyclerView>(R.id.preferences_list)?.adapter }!!
        return pc
    }

    private fun <T : Fragment> shown(tag: String): T {
        @Suppress("UNCHECKED_CAST")
        return host.await { (activity.supportFragmentManager.findFragmentByTag(tag) as T?)?.takeIf { it.view != null } }!!
    }

    private fun uploadedStatuses(): Map<String, Boolean> {
        // Takes the recorded requests for the consent path and keeps the last POST, so the most
        // recent save is the one read.
        val upload = host.await { StandInServer.take("/consent/test-domain.json").lastOrNull { it.method == "POST" } }!!
        val statuses = JSONObject(upload.body).getJSONObject("consent").getJSONArray("purposesStatus")
        // Turns purposesStatus into a map from groupId to status, so a duplicate groupId keeps its
        // last entry.
        return (0 until statuses.length()).map { statuses.getJSONObject(it) }.associate { it.getString("groupId") to it.getBoolean("status") }
    }

    /** The vendor list as the preference center's vendors link opens it. */
    private fun showVendorList(): VendorListFragment {
        val list = VendorListFragment.newInstance(null, null)
        list.otPublishersHeadlessSDK = OTPublishersHeadlessSDK(activity)
        list.show(activity.supportFragmentManager, "OT_VENDOR_LIST")
        host.settle()
        return list
    }

    @Test
    fun preferenceCenterUploadsAGroupSwitchedOffAndOpensMirroredForRightToLeftData() {
        val groups = JSONObject(File(data, "preferences.json").readText()).getJSONObject("pcUIData").getJSONObject("purposeTree").getJSONArray("purposes")
        val pc = showPreferenceCenter()
        val rows = pc.requireView().findViewById<RecyclerView>(R.id.preferences_list).rows()

        // The row position is the index of C0002 in the data array, since the list shows the
        // groups in file order.
        val performance = (0 until groups.length()).indexOfFirst { groups.getJSONObject(it).getString("groupId") == "C0002" }
        rows[performance].findViewById<SwitchCompat>(R.id.consent_switch).performClick()
        pc.requireView().findViewById<View>(R.id.btn_confirm_choices).performClick()
        val confirmed = uploadedStatuses()
        assertEquals(false, confirmed["C0002"])
        // Every group other than C0002 must have been uploaded as true.
        assertTrue(confirmed.filterKeys { it != "C0002" }.values.all { it })
        // The lambda returns false, which is not null, once the sheet is removed, and null while
        // it is still added, so await returns only after the sheet has closed.
        host.await { pc.isAdded.takeIf { !it } }

        // Stored data that asks for right to left opens the sheet mirrored.
        changeStoredPcData { getJSONObject("pcUIData").getJSONObject("general").put("useRTL", true) }
        assertEquals(View.LAYOUT_DIRECTION_RTL, showPreferenceCenter().requireView().layoutDirection)
    }

    @Test
    fun backKeyClosesThePreferenceCenterWithoutItsUnsavedSwitch() {
        val groups = JSONObject(File(data, "preferences.json").readText()).getJSONObject("pcUIData").getJSONObject("purposeTree").getJSONArray("purposes")
        val sdk = OTPublishersHeadlessSDK(activity)
        val pc = showPreferenceCenter(sdk)
        val performance = (0 until groups.length()).indexOfFirst { groups.getJSONObject(it).getString("groupId") == "C0002" }
        pc.requireView().findViewById<RecyclerView>(R.id.preferences_list).rows()[performance].findViewById<SwitchCompat>(R.id.consent_switch).performClick()
        // The back key goes to the dialog as ACTION_UP, and the sheet must close.
        pc.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        host.await { pc.isAdded.takeIf { !it } }
        sdk.saveConsent("Preference Center - Confirm")
        // A save made after closing must still upload C0002 as true, so the switch change made
        // before back was not kept.
        assertEquals(true, uploadedStatuses()["C0002"])
    }

    @Test
    fun preferenceCenterShowsLinkAndButtonColoursGivenInShortHexForm() {
        changeStoredPcData {
            // The short form #15A is expected to expand by doubling each digit, giving 1 to 11, 5
            // to 55 and A to AA, which is #1155AA; likewise #FEC gives #FFEECC.
            getJSONObject("pcUIData").getJSONObject("links").getJSONObject("policyLink").put("textColor", "#15A")
            getJSONObject("pcUIData").getJSONObject("buttons").getJSONObject("acceptAll").put("color", "#15A").put("textColor", "#FEC")
        }
        val view = showPreferenceCenter().requireView()
        assertEquals(Color.parseColor("#1155AA"), view.findViewById<TextView>(R.id.cookie_policy_link).currentTextColor)
        assertEquals(Color.parseColor("#1155AA"), view.findViewById<TextView>(R.id.view_all_vendors).currentTextColor)
        val allowAll = view.findViewById<Button>(R.id.btn_allow_all)
        assertEquals(Color.parseColor("#FFEECC"), allowAll.currentTextColor)
        // The allow-all button's fill colour is read from its GradientDrawable background, and its
        // text colour from the text view itself.
        assertEquals(Color.parseColor("#1155AA"), (allowAll.background as GradientDrawable).color!!.defaultColor)
    }

    @Test
    fun vendorsLinkOpensTheVendorListWithTheDataFilesVendors() {
        val pc = showPreferenceCenter()
        val linkColor = JSONObject(File(data, "preferences.json").readText()).getJSONObject("pcUIData").getJSONObject("links").getJSONObject("policyLink").getString("textColor")
        // The vendors link uses the colour of the policy link in the data file.
        assertEquals(Color.parseColor(linkColor), pc.requireView().findViewById<TextView>(R.id.view_all_vendors).currentTextColor)
        pc.requireView().findViewById<View>(R.id.view_all_vendors).performClick()
        val list = shown<VendorListFragment>("OT_VENDOR_LIST")
        val iab = vendors.getJSONObject("iab2V2Vendors").getJSONObject("vendors")
        val general = vendors.getJSONObject("generalVendors")
        // The expected names are the iab2V2Vendors entries followed by the generalVendors entries,
        // each in key order.
        val names = (iab.keys().asSequence().map { iab.getJSONObject(it) } + general.keys().asSequence().map { general.getJSONObject(it) }).map { it.getString("name") }.toList()
        assertEquals(names, list.requireView().findViewById<RecyclerView>(R.id.vendor_list).rows().map { (it as TextView).text.toString() })
    }

    @Test
    fun vendorDetailsShowTheVendorItsConsentAndTheDisclosuresFromTheStandIn() {
        val vendor = vendors.getJSONObject("iab2V2Vendors").getJSONObject("vendors").getJSONObject("755")
        val disclosure = JSONObject(File(data, "disclosure-755.json").readText())
        // The first row of the list is expected to be vendor 755, whose details and
        // disclosure-755.json the assertions below read.
        showVendorList().requireView().findViewById<RecyclerView>(R.id.vendor_list).rows()[0].performClick()
        val details = shown<VendorDetailFragment>("OT_VENDOR_DETAILS")
        val view = details.requireView()
        assertEquals(vendor.getString("name"), view.findViewById<TextView>(R.id.VD_vendor_name).text.toString())
        assertTrue(view.findViewById<SwitchCompat>(R.id.VD_consent_switch).isChecked)
        // Disclosures arrive after the details open, so this waits for the disclosure list's
        // adapter before reading its rows.
        host.await { view.findViewById<RecyclerView>(R.id.VD_disclosure_rv).adapter }
        val identifier = disclosure.getJSONArray("disclosures").getJSONObject(0).getString("identifier")
        assertTrue(view.findViewById<RecyclerView>(R.id.VD_disclosure_rv).rows().single().text(R.id.vd_purpose_item).contains(identifier))
        val domain = disclosure.getJSONArray("domains").getJSONObject(0).getString("domain")
        assertTrue(view.findViewById<RecyclerView>(R.id.VD_domains_rv).rows().single().text(R.id.vd_purpose_item).startsWith(domain))
        // Purposes come with their names from the vendor data, and a row is its name alone (no blank lines above).
        val purpose = view.findViewById<RecyclerView>(R.id.vd_purpose_rv).rows()[0]
        assertEquals("Store and/or access information on a device", purpose.text(R.id.vd_purpose_item).substringBefore(" ("))
        // A purpose row that is exactly as tall as its text view holds no space above or below the
        // text.
        assertEquals(purpose.findViewById<View>(R.id.vd_purpose_item).height, purpose.height)

        view.findViewById<SwitchCompat>(R.id.VD_consent_switch).performClick()
        // Switching consent off must store status 0 for vendor 755 in the SDK the details screen
        // holds.
        assertEquals(0, details.headlessSdk!!.getVendorDetails("iab", "755")!!.getInt("consentStatus"))
    }

    @Test
    fun generalVendorOpensItsDetailsWithItsSdks() {
        val vendor = vendors.getJSONObject("generalVendors").getJSONObject("GV1")
        val rows = showVendorList().requireView().findViewById<RecyclerView>(R.id.vendor_list).rows()
        // The last row of the list is expected to be the general vendor GV1, which follows the
        // iab2V2Vendors rows.
        rows.last().performClick()
        val view = shown<a>("OT_GENERAL_VENDOR_DETAILS_TAG").requireView()
        assertEquals(vendor.getString("name"), view.findViewById<TextView>(R.id.general_vendor_name).text.toString())
        // The settle comes before reading the switch and the SDK rows, so the screen has filled
        // them in.
        host.settle()
        assertTrue(view.findViewById<SwitchCompat>(R.id.general_consent_switch).isChecked)
        val sdkRows = view.findViewById<RecyclerView>(R.id.general_vendor_sdk_list).rows()
        // The SDK name is expected at index 2 of the general vendor's SDK list.
        assertEquals("Game Analytics SDK", sdkRows[2].text(R.id.vd_purpose_item))
    }

    @Test
    fun sdkLinkOpensTheSdkListWithTheGroupsSdks() {
        val pc = showPreferenceCenter()
        pc.requireView().findViewById<View>(R.id.view_all_sdks).performClick()
        val list = shown<SdkListFragment>("OT_SDK_LIST")
        // The SDK link must list exactly these two SDK names, in this order.
        assertEquals(listOf("Game Analytics SDK", "Ad Network SDK"), list.requireView().findViewById<RecyclerView>(R.id.sdk_list).rows().map { it.text(R.id.sdk_name) })
    }

    // The entries, as an app calls them

    private val events = mutableListOf<UIEvent>()
    private val listener = object : ActionEventListener() {
        // Appends without a lock, and the entry tests read the list with single.
        override fun onActionEvent(event: UIEvent) { events += event }
    }
    private val reason = JSONObject(File(data, "banner.json").readText()).getJSONObject("appConfig")
        .let { OTUIDisplayReason(it.getInt("bannerReasonCode"), it.getString("bannerReason")) }

    /**
     * Takes the latest POST recorded for the consent path; the !! fails the test if none is
     * returned.
     */
    private fun upload() = host.await { StandInServer.take("/consent/test-domain.json").lastOrNull { it.method == "POST" } }!!

    @Test
    fun bannerEntryShowsTheBannerWhoseAcceptUploadsAllowAll() {
        CmpUtils.showBanner(activity, listener, null, reason, OTPublishersHeadlessSDK(activity))
        val banner = shown<com.lansano.otpublishers.headless.UI.fragment.f>("OT_BANNER").requireView()
        val summary = JSONObject(File(data, "banner.json").readText()).getJSONObject("bannerUIData").getJSONObject("summary")
        assertEquals(summary.getJSONObject("title").getString("text"), banner.text(R.id.banner_title))
        assertEquals(summary.getJSONObject("description").getString("text"), banner.text(R.id.banner_description))
        // Exactly one event of type 1 must arrive, carrying the display reason passed to
        // showBanner.
        assertEquals(reason, events.single { it.type == 1 }.uiDisplayReason)

        banner.findViewById<View>(R.id.btn_accept_cookies).performClick()
        val upload = JSONObject(upload().body)
        assertEquals("BANNER_ALLOW_ALL", upload.getString("interactionType"))
        val statuses = upload.getJSONObject("consent").getJSONArray("purposesStatus")
        // The allow-all upload must hold exactly C0001, C0002 and C0004, all true.
        assertEquals(listOf("C0001", "C0002", "C0004").associateWith { true }, (0 until statuses.length()).map { statuses.getJSONObject(it) }.associate { it.getString("groupId") to it.getBoolean("status") })
        assertEquals("Banner - Allow All", events.single { it.type == 17 }.data)
        // After accepting, the banner must be gone from the fragment manager, and exactly one
        // event of type 17 must carry the interaction text.
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("OT_BANNER"))
    }

    @Test
    fun preferenceCenterEntryShowsTheGroupsAndAllowAllUploadsThem() {
        CmpUtils.showPreferenceCenter(activity, listener, null, reason, OTPublishersHeadlessSDK(activity))
        val pc = shown<PreferenceCenterFragment>("OT_PC")
        // Waits for preferences_list to have an adapter, since the groups are filled in only after
        // the data is ready.
        val list = host.await { pc.view?.findViewById<RecyclerView>(R.id.preferences_list)?.takeIf { it.adapter != null } }!!
        val groups = JSONObject(File(data, "preferences.json").readText()).getJSONObject("pcUIData").getJSONObject("purposeTree").getJSONArray("purposes")
        assertEquals((0 until groups.length()).map { groups.getJSONObject(it).getString("groupName") }, list.rows().map { it.text(R.id.group_name) })
        // Exactly one event of type 5 must arrive, carrying the display reason passed to
        // showPreferenceCenter.
        assertEquals(reason, events.single { it.type == 5 }.uiDisplayReason)

        pc.requireView().findViewById<View>(R.id.btn_allow_all).performClick()
        assertEquals("PREFERENCE_CENTER_ALLOW_ALL", JSONObject(upload().body).getString("interactionType"))
    }

    @Test
    fun ageGateEntryShowsTheDataFilesAgeGateUntilItIsAnswered() {
        val general = JSONObject(File(data, "banner.json").readText()).getJSONObject("ucPurposesData").getJSONObject("general")
        // The callback overrides nothing, so the test only checks what the screen shows and that
        // it closes.
        CmpUtils.showAgeGate(activity, null, object : OTConsentUICallback {})
        val gate = shown<com.lansano.otpublishers.headless.UI.fragment.a>("OT_AGE_GATE")
        // The title, description and confirm texts come from the general block of ucPurposesData
        // in banner.json.
        assertEquals(general.getString("ageGateTitle"), gate.requireView().text(R.id.age_gate_title))
        assertEquals(general.getString("ageGateDescription"), gate.requireView().text(R.id.age_gate_description))
        assertEquals(general.getString("ageGateConfirm"), gate.requireView().text(R.id.btn_age_gate_confirm))

        gate.requireView().findViewById<View>(R.id.btn_age_gate_confirm).performClick()
        // The screen must be removed once the confirm button is clicked.
        host.settle()
        assertFalse(gate.isAdded)
    }
}
