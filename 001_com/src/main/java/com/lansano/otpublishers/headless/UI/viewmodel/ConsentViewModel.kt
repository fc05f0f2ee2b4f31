/*
 * Holds banner data for a consent UI and decides whether the stored preference-center (PC) data is
 * usable. Banner text is exposed through LiveData, and the title and description getters prefer
 * the UI-property text over the plain model fields. `hasValidPcData` first picks a preferences
 * store: the base file, a `ProfilePreferences` or a `DualSharedPreferences` wrapper, depending on
 * `CmpPrefsHelper` flags and a stored multi-profile flag. It then either skips the check because a
 * PC fetch is still pending, or parses and validates the stored PC JSON. The nested factory builds
 * the view model and picks the preferences it receives with the same selection logic, starting
 * from a different base file name.
 */
package com.lansano.otpublishers.headless.UI.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.CmpPreferenceFactory
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences
import com.lansano.otpublishers.headless.Internal.ConsentPrefsReader
import com.lansano.otpublishers.headless.Internal.JsonUtils
import com.lansano.otpublishers.headless.Internal.profile.ProfileIdHelper
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.DataModels.BannerDataModel
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper
import org.json.JSONObject

/**
 * An [AndroidViewModel] that holds a reference to [OTPublishersHeadlessSDK] and the banner data model,
 * and checks whether the stored preference center data is usable.
 */
class  ConsentViewModel(
    application: Application,
    val sdk: OTPublishersHeadlessSDK,
    val preferences: SharedPreferences
) : AndroidViewModel(application) {

    /**
     * Writable backing field for banner data; callers can post to it directly because it is
     * public, while observers should use `dataModel`.
     */
    val mutableDataModel = MutableLiveData<BannerDataModel>()

    /**
     * Read-only view of `mutableDataModel`, so observers cannot push values through it.
     */
    val dataModel: LiveData<BannerDataModel>
        get() = mutableDataModel

    /**
     * Returns the title text from the UI properties, falling back to the banner title of the data model.
     */
    fun getBannerTitle(): String? =
        mutableDataModel.value?.bannerUIProperty?.titleProperty?.text
            .takeUnless { it.isNullOrEmpty() }
            ?: mutableDataModel.value?.bannerTitle

    /**
     * Returns the description text from the UI properties, falling back to the banner description of the data model.
     */
    fun getBannerDescription(): String? =
        mutableDataModel.value?.bannerUIProperty?.descriptionProperty?.text
            .takeUnless { it.isNullOrEmpty() }
            ?: mutableDataModel.value?.bannerDescription

    /**
     * Check if PC has valid data
     * @return true if no PC data check is needed or the stored PC data is valid, else false
     * */
    fun hasValidPcData(): Boolean {
        // Phase one picks which store holds the fetch-required flag. The base file is the default,
        // and it is also where the active profile id is read from.
        val application = getApplication<Application>()
        val context: Context = application
        var ottSharedPreference: SharedPreferences =
            context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
        var dualPref: DualSharedPreferences? = null
        var profileSharedPreference: ProfilePreferences? = null
        var isProfileEnabled = false
        // In CMP flow the multi-profile flag is read first. When it is set, a dual store is built
        // for the active profile, and the second block below is skipped.
        if (CmpPrefsHelper.isCmpFlow) {
            val preferenceFactory = if (CmpPrefsHelper.isCmpMode()) {
                val keyAdditionToPrefFile = ".OT_CMP_DEFAULT_USER"
                CmpPreferenceFactory(context, keyAdditionToPrefFile, Context.MODE_PRIVATE)
            } else {
                CmpPreferenceFactory(context, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
            }

            val preference = preferenceFactory.preferences
            isProfileEnabled =
                PreferenceFlagHelper.getFlag(false, preference, "OT_ENABLE_MULTI_PROFILE")
            if (isProfileEnabled) {
                // A missing profile id becomes an empty string rather than null.
                val activeProfileId = ottSharedPreference.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log(
                    "OTCMP",
                    3,
                    "activeprofileId = $activeProfileId",
                )
                dualPref = DualSharedPreferences(
                    context,
                    ottSharedPreference,
                    activeProfileId
                )
            }
        }
        // This block runs whenever the dual path was not taken. Outside CMP flow it is the only
        // place the flag is read; inside CMP flow with the flag off, the flag is read again from
        // the same factory arguments.
        if (!(CmpPrefsHelper.isCmpFlow && isProfileEnabled)) {
            val preferenceFactory = if (CmpPrefsHelper.isCmpMode()) {
                val keyAdditionToPrefFile = ".OT_CMP_DEFAULT_USER"
                CmpPreferenceFactory(context, keyAdditionToPrefFile, Context.MODE_PRIVATE)
            } else {
                CmpPreferenceFactory(context, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
            }
            val preference = preferenceFactory.preferences
            isProfileEnabled =
                PreferenceFlagHelper.getFlag(false, preference, "OT_ENABLE_MULTI_PROFILE")

            if (isProfileEnabled) {
                val activeProfileId = ottSharedPreference.getString("OT_ACTIVE_PROFILE_ID", "")
                profileSharedPreference = ProfilePreferences(
                    context,
                    ottSharedPreference,
                    activeProfileId
                )
            }
        }
        // Store selection works like this. With CMP flow and the flag set, the dual store is used.
        // With the flag set outside CMP flow, the profile store is used, for example CMP flow off
        // and flag on gives `ProfilePreferences`. Otherwise the base file is used. Each `!!`
        // relies on the matching block above having run with the flag true.
        var sharedPreferences: SharedPreferences = ottSharedPreference
        if (CmpPrefsHelper.isCmpFlow && isProfileEnabled) {
            sharedPreferences = dualPref!!
        } else if (isProfileEnabled) sharedPreferences = profileSharedPreference!!

        // A missing key reads as true, so a fresh install with nothing stored returns true without
        // touching PC data.
        val pcFetchRequired =
            sharedPreferences.getBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", true)
        // The stored PC data only needs checking when no new fetch is pending
        if (pcFetchRequired) {
            return true
        }

        // Phase two picks the store to read PC data from. Here profiles are detected through
        // `ProfileIdHelper` rather than the stored flag, and the dual store is built under
        // `isCmpMode()`.
        val context1 = getApplication<Application>()
        var consentStatusObject = JSONObject()
        var liObject = JSONObject()

        var ottSharedPreferences = context1.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
            Context.MODE_PRIVATE
        )
        var profileSharedPreferences: SharedPreferences? = null
        var dualSharedPreferences: DualSharedPreferences? = null
        var isPcProfileEnabled = false
        var ottSharedPreferenceTmp: SharedPreferences
        // The dual store is used only when CMP mode and profiles are both active. Profiles alone
        // give a profile-scoped store, and `isPcProfileEnabled` records that either kind was
        // built.
        if (CmpPrefsHelper.isCmpMode() && ProfileIdHelper(context1).isProfileEnabled()) {
            val activeProfileId = ottSharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.d("activeprofileId = $activeProfileId")
            dualSharedPreferences = DualSharedPreferences(
                context1,
                ottSharedPreferences,
                activeProfileId
            )
            isPcProfileEnabled = true
        } else {
            if (ProfileIdHelper(context1).isProfileEnabled()) {
                val activeProfileId = ottSharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                profileSharedPreferences = ProfilePreferences(
                    context1,
                    ottSharedPreferences,
                    activeProfileId
                )
                isPcProfileEnabled = true
            }
        }
        ottSharedPreferenceTmp = ottSharedPreferences
        // The final choice is keyed on `isCmpFlow`, not `isCmpMode()`. The `!!` therefore assumes
        // the CMP mode check above produced the matching wrapper.
        if (CmpPrefsHelper.isCmpFlow && isPcProfileEnabled) {
            ottSharedPreferenceTmp = dualSharedPreferences!!
        } else if (isPcProfileEnabled) ottSharedPreferenceTmp = profileSharedPreferences!!

        ottSharedPreferences = ottSharedPreferenceTmp
        val userConsentStatus = ConsentPrefsReader.getStringValue(
            ottSharedPreferences,
            "OT_CMP_CONSENT_STATUS_MAP",
            null,
            ottSharedPreferences
        )
        val userLIStatus = ottSharedPreferences.getString("OT_CMP_LI_STATUS_MAP", null)
        if (!userConsentStatus.isNullOrEmpty()) {
            consentStatusObject = JSONObject(userConsentStatus)
        }
        if (!userLIStatus.isNullOrEmpty()) {
            liObject = JSONObject(userLIStatus)
        }
        // A missing or null value collapses to an empty string. An empty string validates an empty
        // `JSONObject`, while non-empty text that is not valid JSON makes `JSONObject` throw
        // `JSONException` out of this method.
        val pcData = ottSharedPreferences.getString("OT_CMP_PC_DATA", "") ?: ""
        return JsonUtils.isValid(
            if (pcData.isNotEmpty()) JSONObject(pcData) else JSONObject()
        )
    }

    /**
     * [AndroidViewModel] is constructed with an instance of [Application] as constructor parameter
     * The constructor params are not instantiated with the default [ViewModelProvider.Factory] and
     * require a custom [ViewModelProvider.Factory] to construct the instance of [ConsentViewModel]
     */
    class ConsentViewModelFactory(
        val application: Application,
        val sdk: OTPublishersHeadlessSDK?,
    ) : ViewModelProvider.Factory {

        /**
         * Function returns a new instance of [ConsentViewModel], creating an [OTPublishersHeadlessSDK]
         * if none was given.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Preferences are resolved on every `create` call, so flag changes between creations
            // are picked up.
            val preferences = getPreference(application)
            // Because of erasure the cast is not checked here. A request for any other class still
            // returns a `ConsentViewModel`, and the mismatch only surfaces where the caller uses
            // it.
            @Suppress("UNCHECKED_CAST")
            return ConsentViewModel(
                application,
                sdk ?: OTPublishersHeadlessSDK(application),
                preferences,
            ) as T
        }

        /**
         * Picks the preferences passed to the view model with the same two-block flag logic as
         * `hasValidPcData`. The base file it starts from is a differently spelled name than the
         * one used there.
         */
        private fun getPreference(application: Application): SharedPreferences {
            var ottSharedPreference: SharedPreferences =
                application.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                    Context.MODE_PRIVATE
                )
            // Logs this message on every call, whatever the flags are.
            OTLogger.log("OTCMP", 6, "OTT_DEFAULT_USER called with cmp flow, check the flow")
            var dualPref: DualSharedPreferences? = null
            var singPrefs: ProfilePreferences? = null
            var isProfileEnabled = false
            // CMP flow with the multi-profile flag set yields a dual store over the base file and
            // the active profile id. Its presence also stops the second block from running.
            if (CmpPrefsHelper.isCmpFlow) {

                val preferenceFactory = if (CmpPrefsHelper.isCmpMode()) {
                    val keyAdditionToPrefFile = ".OT_CMP_DEFAULT_USER"
                    CmpPreferenceFactory(
                        application,
                        keyAdditionToPrefFile,
                        Context.MODE_PRIVATE
                    )
                } else {
                    CmpPreferenceFactory(application, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
                }
                val preference = preferenceFactory.preferences
                isProfileEnabled =
                    PreferenceFlagHelper.getFlag(false, preference, "OT_ENABLE_MULTI_PROFILE")
                if (isProfileEnabled) {
                    val activeProfileId =
                        ottSharedPreference.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.log(
                        "OTCMP",
                        3,
                        "activeprofileId = $activeProfileId",
                    )
                    dualPref = DualSharedPreferences(
                        application,
                        ottSharedPreference,
                        activeProfileId
                    )
                }
            }

            // Runs when the dual path was not taken. With the flag set, it wraps the base file in
            // a profile store for the active id, and an empty string stands in for a missing id.
            if (!(CmpPrefsHelper.isCmpFlow && isProfileEnabled)) {
                val preferenceFactory = if (CmpPrefsHelper.isCmpMode()) {
                    val keyAdditionToPrefFile = ".OT_CMP_DEFAULT_USER"
                    CmpPreferenceFactory(
                        application,
                        keyAdditionToPrefFile,
                        Context.MODE_PRIVATE
                    )
                } else {
                    CmpPreferenceFactory(application, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
                }
                val preference = preferenceFactory.preferences
                isProfileEnabled =
                    PreferenceFlagHelper.getFlag(false, preference, "OT_ENABLE_MULTI_PROFILE")
                if (isProfileEnabled) {
                    val activeProfileId =
                        ottSharedPreference.getString("OT_ACTIVE_PROFILE_ID", "")
                    singPrefs =
                        ProfilePreferences(application, ottSharedPreference, activeProfileId)
                }
            }
            // Returns the dual store, the profile store or the base file, in that order of
            // precedence. Each `!!` depends on the block that built it having seen the flag as
            // true.
            if (CmpPrefsHelper.isCmpFlow && isProfileEnabled) {
                ottSharedPreference = dualPref!!
            } else if (isProfileEnabled) ottSharedPreference = singPrefs!!
            return ottSharedPreference
        }
    }
}
