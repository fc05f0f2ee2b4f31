package com.lansano.otpublishers.headless.Internal.profile

import android.content.Context
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper
import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * The profile registry in the default-user file: OT_MULTI_PROFILE_ID_MAP lists the profile ids and
 * OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP maps each id to the suffix of its own preference file.
 */
class ProfileIdHelper(context: Context) {
    private val prefs = context.getSharedPreferences(
        if (CmpPrefsHelper.isCmpFlow) "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER"
        else "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
        Context.MODE_PRIVATE,
    )

    private fun fileMap() = runCatching { JSONObject(prefs.getString(FILE_MAP, null) ?: "{}") }.getOrDefault(JSONObject())

    fun getProfileFileId(profileId: String?): String? =
        profileId?.let { fileMap().optString(it) }?.takeIf { it.isNotEmpty() }

    /** The file of the generic (first) profile, or an empty suffix when there is none. */
    fun getDefaultProfileFileId(): String =
        getProfileFileId(prefs.getString("OT_GENERIC_PROFILE_IDENTIFIER", "")) ?: ""

    fun isKnownProfile(profileId: String) = getProfileFileId(profileId) != null

    /**
     * Registers [profileId] (a new id gets a new file), turns multi-profile consent on and makes it
     * the active profile. The first profile registered is the generic one.
     */
    fun bindProfile(profileId: String) {
        val fileMap = fileMap()
        val editor = prefs.edit()
        if (!fileMap.has(profileId)) {
            fileMap.put(profileId, UUID.randomUUID().toString())
            val ids = runCatching { JSONArray(prefs.getString(ID_MAP, null) ?: "[]") }.getOrDefault(JSONArray())
            ids.put(profileId)
            editor.putString(ID_MAP, ids.toString()).putString(FILE_MAP, fileMap.toString())
            if (prefs.getString("OT_GENERIC_PROFILE_IDENTIFIER", "").isNullOrEmpty()) {
                editor.putString("OT_GENERIC_PROFILE_IDENTIFIER", profileId)
            }
        }
        editor.putString("OT_ENABLE_MULTI_PROFILE", true.toString())
            .putString("OT_ACTIVE_PROFILE_ID", profileId)
            .commit()
    }

    /** Makes a registered profile the active one. */
    fun activate(profileId: String) {
        prefs.edit().putString("OT_ACTIVE_PROFILE_ID", profileId).commit()
    }

    fun getActiveProfileId(): String = prefs.getString("OT_ACTIVE_PROFILE_ID", "") ?: ""

    /** The profile's preference-file id (TV vendor list). */
    fun profileStorageKey(profileId: String?) = getProfileFileId(profileId)

    private companion object {
        const val ID_MAP = "OT_MULTI_PROFILE_ID_MAP"
        const val FILE_MAP = "OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP"
    }

    /** Whether multi-profile consent is on (the mobile banner's view model). */
    fun isProfileEnabled() = PreferenceFlagHelper.getBoolean(false, prefs, "OT_ENABLE_MULTI_PROFILE")
}
