/*
 * Drives the TV consent container dialog in Robolectric under television qualifiers. Each test
 * starts Host, builds a FragmentActivity and starts the SDK through host.startConsent. It then
 * shows TvConsentDialogFragment directly on a page number, or opens it through the CmpUtils entry
 * calls. Controls are worked as a remote would work them, by focusing a view and dispatching a
 * key, and lists are measured by hand so their rows exist. Results are read from the POST body
 * StandInServer records, the UIEvents the listeners add to the shared events list, and the
 * fragments left in the fragment managers, while expected texts come from the JSON files under the
 * data directory.
 */
package unnamed

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener
import com.lansano.otpublishers.headless.Internal.Event.UIEvent
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.BannerTvFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.ConsentDetailFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.IllustrationDetailTVFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.PreferenceCenterFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvGroupDetailFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvConsentDialogFragment
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.Host
import stubs.StandInServer

/** The TV container on a plain FragmentActivity of a TV, with the data the SDK's start stored from the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class ConsentTvContainerTest {
    private lateinit var host: Host
    private lateinit var activity: FragmentActivity
    private lateinit var sdk: OTPublishersHeadlessSDK
    /**
     * Filled by both listeners and read by saved and the display-reason assertions, always inside
     * synchronized(events), so every append and every search takes the same lock.
     */
    private val events = mutableListOf<UIEvent>()
    /**
     * Relative path, so java.io.File resolves it against the test run's working directory;
     * preferences.json and banner.json are read from here.
     */
    private val data = File("stubs/data/consent/test-domain")

    @Before
    fun start() {
        // Host is launched first because startConsent below needs it running, and the activity is
        // set up to resumed before the SDK is built on it.
        host = Host().launch()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        sdk = OTPublishersHeadlessSDK(activity)
        // Every test relies on this start having stored its data in the activity's
        // SharedPreferences, so a failed start stops the test here instead of in a later lookup.
        assertEquals(true, host.startConsent(sdk, activity))
    }

    @After
    fun finish() = host.finish()

    /**
     * pageState, the SDK and the listener are all assigned before show so they are already on the
     * fragment when its transaction runs; in these tests page 0 yields a BannerTvFragment and page
     * 1 a PreferenceCenterFragment.
     */
    private fun container(page: Int) = TvConsentDialogFragment().also {
        it.pageState = page
        it.otPublishersSdk = sdk
        it.eventListener = object : ActionEventListener() {
            override fun onActionEvent(event: UIEvent) { synchronized(events) { events += event } }
        }
        it.show(activity.supportFragmentManager, "OT_TV_CONTAINER")
        // Settling after show lets the dialog and its first child page be created before callers
        // look them up.
        host.settle()
    }

    /**
     * The visible page is whatever the container's child manager holds in tv_fragment_container;
     * the !! fails the test at once if no page was added.
     */
    private fun TvConsentDialogFragment.page() = childFragmentManager.findFragmentById(R.id.tv_fragment_container)!!

    /** The remote's key on a control, which has the focus as on a TV. */
    private fun View.press(keyCode: Int = KeyEvent.KEYCODE_DPAD_CENTER) {
        // Focus comes first because on a TV the key goes to the focused view; without it,
        // dispatchKeyEvent could reach a control that is not the one a remote would act on.
        requestFocus()
        // Only ACTION_DOWN is sent, and settling afterwards lets any fragment transaction the key
        // starts finish before the caller inspects the result.
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        host.settle()
    }

    /** The rows a list shows, laid out as on a screen. */
    private fun RecyclerView.rows(): List<View> {
        // Width is fixed at 960 to match the w960dp qualifier, and height is UNSPECIFIED so the
        // list grows to its content and childCount covers every row, not just those a real screen
        // would fit.
        measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        layout(0, 0, 960, measuredHeight)
        return (0 until childCount).map { getChildAt(it) }
    }

    /**
     * findViewById returning null for a missing id ends in a NullPointerException on text, so a
     * wrong id fails the assertion instead of matching an empty string.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Parsed once per test instance from the data file; the tests take index 1 and index 2 of this
     * array and expect the index 2 group to carry iabIllustrations and children.
     */
    private val groups = JSONObject(File(data, "preferences.json").readText()).getJSONObject("pcUIData").getJSONObject("purposeTree").getJSONArray("purposes")

    /** The preference center page with the details of the group [name]. */
    private fun groupDetail(name: String): Pair<PreferenceCenterFragment, TvGroupDetailFragment> {
        val pc = container(1).page() as PreferenceCenterFragment
        // Focusing the row, not pressing it, is what makes the preference center put that group's
        // details into ot_pc_tv_detail; single fails if zero or several rows carry the name.
        pc.groupList.rows().single { it.text(R.id.tv_grp_name) == name }.apply { requestFocus() }
        host.settle()
        // The detail fragment is looked up only after settling, since it is added by the focus
        // change above.
        return pc to pc.childFragmentManager.findFragmentById(R.id.ot_pc_tv_detail) as TvGroupDetailFragment
    }

    /**
     * Waits through host.await until StandInServer has recorded a POST to the consent path and
     * takes the first one; the !! fails the test if none is returned.
     */
    private fun upload() = host.await { StandInServer.requests.firstOrNull { it.method == "POST" && it.path == "/consent/test-domain.json" } }!!

    /**
     * Searches the events under the list's lock for one whose type is 17 and whose data equals the
     * given interaction text, and returns null if none is found, which callers check with
     * assertNotNull.
     */
    private fun saved(interaction: String) = host.await { synchronized(events) { events.firstOrNull { it.type == 17 && it.data == interaction } } }

    @Test
    fun bannerPageShowsTheTvBannerWhoseAcceptSavesAllowAllAndCloses() {
        val container = container(0)
        val banner = container.page() as BannerTvFragment

        // The accept control must lead both to an upload and to an event, and afterwards the
        // container must no longer be added.
        banner.btnAcceptTV.press()
        assertEquals("BANNER_ALLOW_ALL", JSONObject(upload().body).getString("interactionType"))
        assertNotNull(saved("Banner - Allow All"))
        assertFalse(container.isAdded)
    }

    @Test
    fun preferencePageConfirmSavesPreferenceCenterConfirm() {
        val pc = container(1).page() as PreferenceCenterFragment
        pc.confirmButton.press()
        assertEquals("PREFERENCE_CENTER_CONFIRM", JSONObject(upload().body).getString("interactionType"))
        assertNotNull(saved("Preference Center - Confirm"))
    }

    @Test
    fun groupsPolicyLinkOpensItsIllustrations() {
        // Index 2 is taken because its entry holds the groupName, iabIllustrations and children
        // these tests read.
        val targeting = groups.getJSONObject(2)
        val group = groupDetail(targeting.getString("groupName")).second
        group.requireView().findViewById<View>(R.id.list_of_policy_link_tv).press()
        // The sheet is found by tag in the group detail's own child manager, so it has to be
        // opened from there for this cast to succeed.
        val sheet = group.childFragmentManager.findFragmentByTag("OT_IAB_ILLUSTRATION_DETAILS_TAG") as IllustrationDetailTVFragment
        assertEquals(targeting.getString("groupName"), sheet.tvCategoryDesc.text.toString())
        val illustrations = targeting.getJSONArray("iabIllustrations")
        // Each illustration row is itself a TextView, and the rows must match the data array in
        // order, one for one.
        assertEquals((0 until illustrations.length()).map { illustrations.getString(it) }, sheet.subGrpList.rows().map { (it as TextView).text.toString() })
    }

    @Test
    fun rightOnAGroupMovesIntoItsDetailWithLabelledCheckboxesAndIllustrationsButton() {
        val styling = JSONObject(File(data, "preferences.json").readText()).getJSONObject("pcUIData").getJSONObject("purposeTree").getJSONObject("styling")
        val pc = container(1).page() as PreferenceCenterFragment
        val row = pc.groupList.rows().single { it.text(R.id.tv_grp_name) == groups.getJSONObject(2).getString("groupName") }
        row.requestFocus()
        host.settle()
        // After the row has focus, DPAD_RIGHT has to move focus into the detail pane and land on
        // tv_sg_card_on, which the next assertion checks.
        row.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        val group = (pc.childFragmentManager.findFragmentById(R.id.ot_pc_tv_detail) as TvGroupDetailFragment).requireView()
        assertTrue(group.findViewById<View>(R.id.tv_sg_card_on).isFocused)
        val checkboxes = styling.getJSONObject("itemDetailsConsentCheckboxInfo")
        // The on and off labels must be the activeText and inActiveText from
        // itemDetailsConsentCheckboxInfo, in that order.
        assertEquals(listOf(checkboxes.getString("activeText"), checkboxes.getString("inActiveText")),
            listOf(group.text(R.id.group_status_on_tv), group.text(R.id.group_status_off_tv)))
        // One box beside each label: the single consent and legitimate-interest boxes are for the checkbox mode.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.tv_consent_cb, R.id.tv_li_cb).map { group.findViewById<View>(it).visibility })
        // The policy link text comes from fullLegalText in the styling's itemDetailsLinks.
        assertEquals(styling.getJSONObject("itemDetailsLinks").getString("fullLegalText"), group.text(R.id.list_of_policy_link_tv))
    }

    @Test
    fun groupWithSubGroupsShowsItsDetailWhenThePreferenceCenterHasNoBackButtonOrAlwaysActiveLabel() {
        // The stored data is changed before any container opens; setting
        // OT_CMP_PC_DATA_FETCH_REQUIRED to false makes the preference center use this edited copy,
        // with backButton and alwaysActiveLabel removed.
        val store = activity.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0)
        val pcData = JSONObject(store.getString("OT_CMP_PC_DATA", "")!!)
        pcData.getJSONObject("pcUIData").getJSONObject("buttons").remove("backButton")
        pcData.getJSONObject("pcUIData").getJSONObject("purposeTree").getJSONObject("styling").remove("alwaysActiveLabel")
        store.edit().putString("OT_CMP_PC_DATA", pcData.toString()).putBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", false).commit()

        val targeting = groups.getJSONObject(2)
        val group = groupDetail(targeting.getString("groupName")).second.requireView()
        assertEquals(targeting.getString("groupName"), group.text(R.id.tv_category_title))
        // The targeting group has exactly one sub group row in the data this test expects.
        assertEquals(1, group.findViewById<RecyclerView>(R.id.tv_subgroup_list).rows().size)
    }

    @Test
    fun groupDetailShowsWhenTheStoredPreferenceCenterDataIsGoneMeanwhile() {
        val pc = container(1).page() as PreferenceCenterFragment
        // A banner save drops the stored preference center data while the page is open.
        activity.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0).edit().remove("OT_CMP_PC_DATA").commit()
        // The group at index 1 is used here, and its name is still expected as the detail title
        // even though its stored data was removed above.
        val performance = groups.getJSONObject(1).getString("groupName")
        pc.groupList.rows().single { it.text(R.id.tv_grp_name) == performance }.requestFocus()
        host.settle()
        val group = pc.childFragmentManager.findFragmentById(R.id.ot_pc_tv_detail) as TvGroupDetailFragment
        assertEquals(performance, group.requireView().text(R.id.tv_category_title))
    }

    @Test
    fun subGroupOpensTheConsentDetailWhoseConsentTheGroupFollows() {
        val targeting = groups.getJSONObject(2)
        val subGroup = targeting.getJSONArray("children").getJSONObject(0)
        // The sub group's consent is set to given before the page opens, so the consent detail's
        // switch is expected to start checked.
        sdk.updatePurposeConsent(subGroup.getString("groupId"), true)
        val group = groupDetail(targeting.getString("groupName")).second
        assertEquals(targeting.getString("groupDescription"), group.requireView().text(R.id.tv_category_desc))
        group.requireView().findViewById<RecyclerView>(R.id.tv_subgroup_list).rows().single().press()
        // The consent detail opens as a dialog on the activity's own fragment manager under
        // OT_PC_DETAILS, not inside the container.
        val detail = activity.supportFragmentManager.findFragmentByTag("OT_PC_DETAILS") as ConsentDetailFragment
        assertEquals(subGroup.getString("groupName"), detail.dialog!!.findViewById<TextView>(R.id.ot_consent_detail_name).text.toString())
        assertEquals(true, detail.consentSwitch!!.isChecked)

        // Turning the sub group's switch off must store 0 for the sub group and for its parent
        // group, and must clear the parent's checkbox in the already open group detail.
        detail.consentSwitch!!.press()
        assertEquals(0, sdk.getPurposeConsentLocal(subGroup.getString("groupId")))
        assertEquals(0, sdk.getPurposeConsentLocal(targeting.getString("groupId")))
        assertEquals(false, group.consentCheckBox!!.isChecked)
    }

    // The entries on a TV, as an app calls them

    private val reason = JSONObject(File(data, "banner.json").readText()).getJSONObject("appConfig")
        .let { OTUIDisplayReason(it.getInt("bannerReasonCode"), it.getString("bannerReason")) }
    private val listener = object : ActionEventListener() {
        override fun onActionEvent(event: UIEvent) { synchronized(events) { events += event } }
    }

    /**
     * The entry calls add the container on their own, so this waits until a
     * TvConsentDialogFragment with tag OT_TV_CONTAINER appears; the cast to a nullable type keeps
     * await polling while it is absent.
     */
    private fun entryContainer() = host.await { activity.supportFragmentManager.findFragmentByTag("OT_TV_CONTAINER") as TvConsentDialogFragment? }!!

    @Test
    fun bannerEntryOpensTheContainerOnTheTvBannerWhoseRejectSavesRejectAll() {
        CmpUtils.showBanner(activity, listener, null, reason, sdk)
        val container = entryContainer()
        // The container is found before its page is, so a further settle lets the page be added
        // before page() reads it.
        host.settle()
        val banner = container.page() as BannerTvFragment
        assertEquals(JSONObject(File(data, "banner.json").readText()).getJSONObject("bannerUIData").getJSONObject("summary").getJSONObject("title").getString("text"),
            banner.tvBannerTitle.text.toString())
        // Exactly one event of type 1 must arrive, carrying the same display reason passed to
        // showBanner.
        assertEquals(reason, synchronized(events) { events.single { it.type == 1 } }.uiDisplayReason)

        banner.btnRejectTV.press()
        assertEquals("BANNER_REJECT_ALL", JSONObject(upload().body).getString("interactionType"))
        assertNotNull(saved("Banner - Reject All"))
        assertFalse(container.isAdded)
    }

    @Test
    fun preferenceCenterEntryOpensTheContainerOnTheGroupsWhoseAllowAllSavesThem() {
        CmpUtils.showPreferenceCenter(activity, listener, null, reason, sdk)
        val container = entryContainer()
        host.settle()
        val pc = container.page() as PreferenceCenterFragment
        // The preference center must list every group from the data file, in file order.
        assertEquals((0 until groups.length()).map { groups.getJSONObject(it).getString("groupName") }, pc.groupList.rows().map { it.text(R.id.tv_grp_name) })
        // Exactly one event of type 5 must arrive, carrying the display reason passed to
        // showPreferenceCenter.
        assertEquals(reason, synchronized(events) { events.single { it.type == 5 } }.uiDisplayReason)

        pc.requireView().findViewById<View>(R.id.tv_btn_accept_pc).press()
        assertEquals("PREFERENCE_CENTER_ALLOW_ALL", JSONObject(upload().body).getString("interactionType"))
        assertNotNull(saved("Preference Center - Allow All"))
    }
}
