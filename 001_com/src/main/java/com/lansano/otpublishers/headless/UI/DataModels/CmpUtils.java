/*
 * Static helpers for the consent screens. They keep per-profile consent state in
 * SharedPreferences, migrate legacy OTT storage into CMP storage, parse UI styling out of JSON,
 * apply that styling to Android views, and show the banner, preference center and age gate
 * fragments. Most storage methods first pick their preferences: the CMP default-user file, or an a
 * instance built from that file and the active profile id when multi-profile is on. The static
 * useCmpFlow flag is read at every call and steers that choice, the JSON key names and the
 * fragments shown. migrateToCmpData drives migration through the migration-status pair and
 * generateOTConsentString, and getConsentApiInputData turns the stored maps into a request body.
 */
package com.lansano.otpublishers.headless.UI.DataModels;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.moloco.sdk.internal.publisher.nativead.o;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.lansano.otpublishers.headless.Public.OTConsentUICallback;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvConsentDialogFragment;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import puzzle.merge.hotel.empire.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.core.os.BundleKt;
import androidx.core.widget.CompoundButtonCompat;
import unnamed.ConsentStatus;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import com.lansano.otpublishers.headless.Internal.StringUtils;
import androidx.core.content.res.ResourcesCompat;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import androidx.core.widget.ImageViewCompat;
import kotlin.collections.IntIterator;
import androidx.lifecycle.LiveData;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import unnamed.MenuUIProperty;
import unnamed.PreferenceStore;
import kotlin.ranges.RangesKt;
import unnamed.TextProperties;
import unnamed.UcpData;
import unnamed.VendorListUIProperty;
import com.lansano.otpublishers.headless.cmp.ui.CmpUiUtils;
import com.lansano.otpublishers.headless.UI.UIProperty.a;
import com.lansano.otpublishers.headless.Internal.ConsentPrefsReader;
import com.lansano.otpublishers.headless.Internal.ConsentUtils;
import com.lansano.otpublishers.headless.Internal.InternalUtils;
import com.lansano.otpublishers.headless.Internal.Event.ActionEventListener;
import com.lansano.otpublishers.headless.Internal.Event.UIEvent;
import com.lansano.otpublishers.headless.Internal.Helper.ActiveProfileHelper;
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper;
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper2;
import com.lansano.otpublishers.headless.Internal.Helper.LogHelper;
import com.lansano.otpublishers.headless.Internal.Helper.PreferenceFlagHelper;
import com.lansano.otpublishers.headless.Internal.Network.ConsentSyncChecker;
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences;
import com.lansano.otpublishers.headless.Internal.profile.ProfileIdHelper;
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils;
import com.lansano.otpublishers.headless.UI.extensions.LogoRequestListener;
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper;
import com.lansano.otpublishers.headless.cmp.CmpUiDataBuilder;
import com.lansano.otpublishers.headless.cmp.DismissClickListener;
import com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.PreferenceCenterFragment;

public abstract class CmpUtils {
    // Selects the CMP preference flow over the legacy OTT flow.
    public static boolean useCmpFlow = true;

    public static String cachedTextOne = "";
    public static String cachedTextTwo = "";

    /**
     * Stores the offline flag in the active profile's preferences. The opening block is the
     * profile resolution repeated across this class. It starts from the CMP default-user file. If
     * the multi-profile switch is on, it builds an a over that file and the stored
     * OT_ACTIVE_PROFILE_ID, with byte 0 in CMP flow and byte 1 otherwise, and uses it instead.
     * apply() saves asynchronously and returns at once.
     */
    public static void setOfflineDataFlag(Context context, boolean offline) {
        SharedPreferences pref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
        SharedPreferences otPref = null;
        SharedPreferences mPref = null;
        boolean multiProfileEnabled = false;
        // In CMP flow the switch is read from the .OT_CMP_DEFAULT_USER store through k.k, with
        // FALSE as the fallback. When no active profile id is stored, "" is passed on unchanged.
        if (useCmpFlow && PreferenceFlagHelper.getBoolean(Boolean.FALSE,
                new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
            String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
            OTLogger.d("OTCMP", 3, "activeprofileId = " + profileId);
            otPref = new DualSharedPreferences(context, pref, profileId, (byte) 0);
            multiProfileEnabled = true;
        } else if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, (useCmpFlow
                ? new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                : new PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
            String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
            // The legacy branch reads the switch from the OTT_DEFAULT_USER store. The active
            // profile id still comes from the CMP default-user file.
            mPref = new DualSharedPreferences(context, pref, profileId, (byte) 1);
            multiProfileEnabled = true;
        }
        // When neither branch ran, pref stays the plain default-user file, so single-profile
        // setups read and write that file directly.
        if (useCmpFlow && multiProfileEnabled) {
            pref = otPref;
        } else if (multiProfileEnabled) {
            pref = mPref;
        }

        pref.edit()
                .putBoolean("OT_CMP_OFFLINE_DATA_FLAG", offline)
                .apply();
    }

    /**
     * Returns {@code true} if the SDK is running in TV UI mode ({@code OT_UI_MODE_TYPE == 101}).
     *
     * @param context application context
     * @return {@code true} if TV UI mode is active, {@code false} otherwise
     */
    public static boolean isTvMode(Context context) {
        // Uses the same profile resolution as setOfflineDataFlag, so with multi-profile on the UI
        // mode is stored per profile.
        SharedPreferences pref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
        SharedPreferences otPref = null;
        SharedPreferences mPref = null;
        boolean multiProfileEnabled = false;
        if (useCmpFlow && PreferenceFlagHelper.getBoolean(Boolean.FALSE,
                new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
            String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
            OTLogger.d("OTCMP", 3, "activeprofileId = " + profileId);
            otPref = new DualSharedPreferences(context, pref, profileId, (byte) 0);
            multiProfileEnabled = true;
        } else if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, (useCmpFlow
                ? new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                : new PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
            String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
            mPref = new DualSharedPreferences(context, pref, profileId, (byte) 1);
            multiProfileEnabled = true;
        }
        if (useCmpFlow && multiProfileEnabled) {
            pref = otPref;
        } else if (multiProfileEnabled) {
            pref = mPref;
        }

        // If no mode was ever stored, the default 102 is compared, so the result is false.
        return pref.getInt("OT_UI_MODE_TYPE", 102) == 101;
    }

    /**
     * Copies only non-empty values. An empty or missing source key never blanks a value the target
     * already holds. Nothing is saved until the caller applies or commits the editor.
     */
    public static void copyStringIfPresent(SharedPreferences preferences, SharedPreferences.Editor editor, String key) {
        String value = preferences.getString(key, "");
        if (value != null && value.length() != 0) {
            editor.putString(key, value);
        }
    }

    /** Copies the legacy OTT profile data into the CMP preferences and builds a CMP consent string per profile. */
    public static void migrateToCmpData(Context context) throws JSONException {
        OTLogger.d("OTCMP", 4, "Migrating Non cmp data to CMP data");
        PreferenceStore store;
        if (useCmpFlow) {
            store = new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0);
        } else {
            store = new PreferenceStore(context, "OTT_DEFAULT_USER", 0);
        }
        SharedPreferences storePreferences = store.getPreferences();
        // Before anything is copied, multi-profile is forced on in the selected store by writing
        // the string "true". The per-profile branches further down test this same key.
        if (!PreferenceFlagHelper.getBoolean(Boolean.FALSE, storePreferences, "OT_ENABLE_MULTI_PROFILE")) {
            OTLogger.d("multiProfileEnabled", 3, "migrateActiveUserData flow ,calling enableMultiProfile.");
            OTLogger.d("multiProfileEnabled", 3, "enableMultiProfile called.");
            store.getPreferences().edit().putString("OT_ENABLE_MULTI_PROFILE", Boolean.TRUE.toString()).apply();
        }
        // -1 means no status was ever stored, and 3 means an earlier run failed. Either moves to 2
        // before any copying. A failure in generateOTConsentString can later set 3, and a run
        // without failures ends at 5.
        int startStatus = getMigrationStatus(context);
        if (startStatus == -1 || startStatus == 3) {
            setMigrationStatus(2, context);
        }
        // Source and target are separate files. Everything below reads from the legacy file and
        // writes to the CMP file or to a per-profile a instance over it.
        SharedPreferences legacyPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
        SharedPreferences cmpPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
        String profileIdMap = legacyPreferences.getString("OT_MULTI_PROFILE_ID_MAP", null);
        // When a.p rejects the stored map, nothing is migrated and the status stays 2. A stored
        // map that is not a JSON array throws JSONException out of the method.
        if (!StringUtils.isNullOrEmpty(profileIdMap)) {
            JSONArray profileIds = new JSONArray(profileIdMap);
            // An empty array also skips everything, including the final move to status 5.
            if (profileIds.length() != 0) {
                // Shared settings are copied through one editor and applied before the per-profile
                // loop. Domain, region, country, API version and blob location are also kept in
                // locals, because every profile's consent string reuses them.
                SharedPreferences.Editor editor = cmpPreferences.edit();
                editor.putString("OT_MULTI_PROFILE_ID_MAP", profileIdMap);
                editor.putString("OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP",
                        legacyPreferences.getString("OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP", null));
                String domain = legacyPreferences.getString("OTT_DOMAIN", "");
                editor.putString("OTT_DOMAIN", domain);
                editor.putString("OTT_LANG_CODE", legacyPreferences.getString("OTT_LANG_CODE", null));
                String activeProfileId = legacyPreferences.getString("OT_ACTIVE_PROFILE_ID", null);
                editor.putString("OT_ACTIVE_PROFILE_ID", activeProfileId);
                editor.putString("OT_GENERIC_PROFILE_IDENTIFIER",
                        legacyPreferences.getString("OT_GENERIC_PROFILE_IDENTIFIER", ""));
                String regionCode = legacyPreferences.getString("OTT_REGION_CODE", "");
                editor.putString("OTT_REGION_CODE", regionCode);
                String countryCode = legacyPreferences.getString("OTT_COUNTRY_CODE", "");
                editor.putString("OTT_COUNTRY_CODE", countryCode);
                String apiVersion = legacyPreferences.getString("OTT_SDK_API_VERSION", "");
                editor.putString("OTT_SDK_API_VERSION", apiVersion);
                String blobLocation = legacyPreferences.getString("OTT_BLOBLOCATION", "");
                editor.putString("OTT_BLOBLOCATION", blobLocation);
                editor.putBoolean("OT_MULTI_PROFILE_CONSENT_ENABLED",
                        legacyPreferences.getBoolean("OT_MULTI_PROFILE_CONSENT_ENABLED", false));
                editor.apply();
                // The formatted data is read once and passed for every profile, so all migrated
                // profiles get the same lastLaunchDate.
                String formattedData = legacyPreferences.getString("OTT_FORMATTED_DATA_TO_RETURN", "");
                int length = profileIds.length();
                for (int index = 0; index < length; index++) {
                    // Each profile has its own try. A bad profile, such as one whose
                    // OTT_LAST_GIVEN_CONSENT makes Long.parseLong throw, is logged, and the loop
                    // goes on with the next id.
                    try {
                        String profileId = profileIds.getString(index);
                        ProfileIdHelper profileHelper = new ProfileIdHelper(context);
                        // When b.p returns null for the id, b.o supplies the name instead. The
                        // legacy data is then read from the OTT_USER_ file with that suffix.
                        String fileName = profileHelper.getProfileFileId(profileId);
                        if (fileName == null) {
                            fileName = profileHelper.getDefaultProfileFileId();
                        }
                        SharedPreferences profilePreferences = context.getSharedPreferences(
                                "com.lansano.otpublishers.headless.preference.OTT_USER_" + fileName, 0);
                        SharedPreferences targetPreferences = context.getSharedPreferences(
                                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
                        SharedPreferences otPref = null;
                        SharedPreferences mPref = null;
                        boolean multiProfileEnabled = false;
                        // Unlike the shared resolution block, the switch here is tested with i.S
                        // on the raw stored string. An id that a.p rejects leaves this profile
                        // writing to the shared default file.
                        if (useCmpFlow && !StringUtils.isNullOrEmpty(profileId)
                                && ConsentUtils.parseBoolean((useCmpFlow
                                ? new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                                : new PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences()
                                .getString("OT_ENABLE_MULTI_PROFILE", Boolean.FALSE.toString()))) {
                            otPref = new DualSharedPreferences(context,
                                    targetPreferences, profileId, (byte) 0);
                            multiProfileEnabled = true;
                        } else if (!StringUtils.isNullOrEmpty(profileId)
                                && ConsentUtils.parseBoolean((useCmpFlow
                                ? new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                                : new PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences()
                                .getString("OT_ENABLE_MULTI_PROFILE", Boolean.FALSE.toString()))) {
                            mPref = new DualSharedPreferences(context,
                                    targetPreferences, profileId, (byte) 1);
                            multiProfileEnabled = true;
                        }
                        if (useCmpFlow && multiProfileEnabled) {
                            targetPreferences = otPref;
                        } else if (multiProfileEnabled) {
                            targetPreferences = mPref;
                        }
                        // Only profiles whose last consent value parses above 0 are migrated. The
                        // default "0" makes a profile that never consented skip the write, so its
                        // CMP slot stays empty.
                        String lastGivenConsent = profilePreferences.getString("OTT_LAST_GIVEN_CONSENT", "0");
                        if (!StringUtils.isNullOrEmpty(lastGivenConsent) && lastGivenConsent != null
                                && Long.parseLong(lastGivenConsent) > 0L) {
                            SharedPreferences.Editor profileEditor = targetPreferences.edit();
                            // a.b gets profileEditor as well. The same editor then takes the
                            // consent string and the IAB strings, so one apply() saves them
                            // together.
                            OTSdkParams params = StringUtils.saveAndGetSDKParams(profilePreferences,
                                    profileEditor, regionCode, countryCode, apiVersion);
                            // Argument order matters: profileId becomes dsId, blobLocation becomes
                            // cdn and domain becomes appId in the encoded JSON. If
                            // generateOTConsentString fails it returns "", and that empty string
                            // is stored.
                            profileEditor.putString("OT_CMP_OT_CONSENT_STR",
                                    generateOTConsentString(context, profilePreferences, profileId, blobLocation, domain,
                                            formattedData, params, Long.parseLong(lastGivenConsent)));
                            // The active profile keeps its IAB strings in the default preferences.
                            if (StringsKt.equals(profileId, activeProfileId, true)) {
                                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                copyStringIfPresent(defaultSharedPreferences, profileEditor, "IABTCF_TCString");
                                copyStringIfPresent(defaultSharedPreferences, profileEditor, "IABGPP_2_String");
                                copyStringIfPresent(defaultSharedPreferences, profileEditor, "IABTCF_AddtlConsent");
                                copyStringIfPresent(defaultSharedPreferences, profileEditor, "IABGPP_HDR_GppString");
                            } else {
                                copyStringIfPresent(profilePreferences, profileEditor, "IABTCF_TCString");
                                copyStringIfPresent(profilePreferences, profileEditor, "IABGPP_2_String");
                                copyStringIfPresent(profilePreferences, profileEditor, "IABTCF_AddtlConsent");
                                copyStringIfPresent(profilePreferences, profileEditor, "IABGPP_HDR_GppString");
                            }
                            profileEditor.apply();
                        }
                    } catch (Exception e) {
                        ErrorLogHelper.log(e, new StringBuilder("Error on cmp migration profile flow : "), "OTCMP", 6);
                    }
                }
                // The status is raised to 5 only when no profile set 3 during the loop, so a
                // failed run keeps 3 and can be retried.
                if (getMigrationStatus(context) < 3) {
                    setMigrationStatus(5, context);
                }
            }
        }
    }

    /**
     * A null button is ignored. Visibility and text come from c() and a(), then
     * applyButtonDefaultColors sets the colors and the optional border.
     */
    public static void applyButtonProperty(Button button, com.lansano.otpublishers.headless.UI.UIProperty.b buttonProperty) {
        if (button != null) {
            button.setVisibility(buttonProperty.c());
            button.setText(buttonProperty.a());
            applyButtonDefaultColors(button, buttonProperty);
        }
    }

    /**
     * Steps run in order: typeface, size, text color, then g.M, so anything g.M sets wins. A size
     * for which kotlin.text.b.e returns null is skipped, and the current size stays.
     */
    public static final void applyButtonUiProperties(Button button, com.lansano.otpublishers.headless.UI.UIProperty.b buttonProperty,
            String vlPCButtonColor, String vlPCTextColor, String otherTextColor, OTConfiguration otConfiguration) {
        com.lansano.otpublishers.headless.UI.UIProperty.d fontProperty = buttonProperty.a;
        applyButtonTypeface(button, fontProperty, otConfiguration);
        String textSize = fontProperty.c;
        if (textSize != null) {
            Number textSizeNumber = StringsKt.toFloatOrNull(textSize);
            if (textSizeNumber != null) {
                button.setTextSize(textSizeNumber.floatValue());
            }
        }

        // A null or empty vlPCTextColor leaves the text color as it is.
        applyButtonTextColor(button, vlPCTextColor);
        com.lansano.otpublishers.headless.Internal.Helper.g.M(button.getContext(), button, buttonProperty, vlPCButtonColor, otherTextColor);
    }

    public static void applyButtonBorderStyle(Button button, com.lansano.otpublishers.headless.UI.UIProperty.b buttonProperty,
            boolean focused) {
        // Draws a rectangle with 3px corners and a 2px stroke. Focused uses fields k, i and j for
        // stroke, fill and text; unfocused uses d, b and b(). All go through parseColorOrZero, so
        // a value a.p rejects makes that part fully transparent.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(Float.parseFloat("3"));
        if (focused) {
            drawable.setStroke(Integer.parseInt("2"), parseColorOrZero(buttonProperty.k));
            drawable.setColor(parseColorOrZero(buttonProperty.i));
            button.setTextColor(parseColorOrZero(buttonProperty.j));
            button.setElevation(2.0F);
        } else {
            drawable.setStroke(Integer.parseInt("2"), parseColorOrZero(buttonProperty.d));
            drawable.setColor(parseColorOrZero(buttonProperty.b));
            button.setTextColor(parseColorOrZero(buttonProperty.b()));
            button.setElevation(2.0F);
        }
        button.setBackground(drawable);
        // Height is fixed at 45dp in pixels, for example 90px at density 2.0. It is set as min,
        // max and minimum height so the button neither grows nor shrinks. The padding and margins
        // below are raw pixels, not dp.
        double pixels = 45.0 * button.getContext().getResources().getDisplayMetrics().density;
        button.setMinHeight((int) Math.round(pixels));
        button.setMaxHeight((int) Math.round(pixels));
        button.setMinimumHeight((int) Math.round(pixels));
        button.setPadding(3, 3, 3, 3);
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        // Margins depend on the parent's params. LinearLayout children get 3,3,3,5. The
        // tv_btn_vl_reject button then gets top 8 and bottom 0. The ot_tv_filter_apply button gets
        // top 3, right 8 and bottom 0. Params of any type other than LinearLayout or
        // RelativeLayout are left alone.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
            linearParams.setMargins(3, 3, 3, 5);
            if (button.getId() == R.id.tv_btn_vl_reject) {
                linearParams.setMargins(linearParams.leftMargin, 8, linearParams.rightMargin, 0);
            }
            if (button.getId() == R.id.ot_tv_filter_apply) {
                linearParams.setMargins(linearParams.leftMargin, 3, 8, 0);
            }
            button.setLayoutParams(linearParams);
        }
        // RelativeLayout children get 3px margins with 8px at the bottom.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ViewGroup.MarginLayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
            relativeParams.setMargins(3, 3, 3, 8);
            button.setLayoutParams(relativeParams);
        }
    }

    public static final void applyButtonTypeface(Button button, com.lansano.otpublishers.headless.UI.UIProperty.d fontProperty,
            OTConfiguration otConfiguration) {
        // A typeface from the configuration's map for key e wins and ends the method. Otherwise
        // style d is used, and -1 means keep the button's current style.
        String fontFamilyKey = fontProperty.e;
        if (fontFamilyKey != null && fontFamilyKey.length() != 0 && otConfiguration != null) {
            Typeface customTf = otConfiguration.getOtTypeFaceMap(fontFamilyKey);
            if (customTf != null) {
                button.setTypeface(customTf);
                return;
            }
        }
        int tfStyle = fontProperty.d;
        if (tfStyle == -1) {
            Typeface typeface = button.getTypeface();
            if (typeface != null) {
                tfStyle = typeface.getStyle();
            }
        }
        String fontFamily = fontProperty.b;
        // With a family name, a new typeface is created in that family and style; without one, the
        // current typeface is restyled. Example: d = 1 and b = "serif" give
        // Typeface.create("serif", 1), which is bold serif.
        button.setTypeface(fontFamily != null && fontFamily.length() != 0 ? Typeface.create(fontProperty.b, tfStyle)
                : Typeface.create(button.getTypeface(), tfStyle));
    }

    /**
     * Null or empty input is skipped. Any other string must be a valid color, or Color.parseColor
     * throws IllegalArgumentException.
     */
    public static final void applyButtonTextColor(Button button, String textColor) {
        if (textColor != null && textColor.length() != 0) {
            button.setTextColor(Color.parseColor(textColor));
        }
    }

    /**
     * Styles the button as a link: optional text color, underline added to the existing paint
     * flags, background tinted with elementsColor, and no elevation. elementsColor is parsed
     * without a check, so it must be a valid color, and the button must have a background
     * drawable.
     */
    public static void applyLinkButtonStyle(Button button, String buttonTextColor, String elementsColor) {
        if (buttonTextColor != null && !StringUtils.isNullOrEmpty(buttonTextColor)) {
            button.setTextColor(Color.parseColor(buttonTextColor));
        }
        button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        button.getBackground().setTint(Color.parseColor(elementsColor));
        button.setElevation(0.0F);
    }

    public static final void loadLogoImage(ImageView imageView, String logoUrl, String altText) {
        // Builds the image request by hand. The URL is set as the model, the DEFAULT downsample
        // transform and a TIMEOUT option of 10000 are applied, and the extensions.a listener built
        // from altText and logoUrl is attached. Any exception while building or starting the load
        // is logged with the alt text and swallowed.
        LogoRequestListener imageLoadListener = new LogoRequestListener(altText,
                logoUrl);
        try {
            RequestManager requestManager = Glide.with(imageView);
            RequestBuilder<Drawable> builder = requestManager.load(logoUrl);
            RequestBuilder<Drawable> request = builder.fitCenter()
                    .apply(new RequestOptions().set(HttpGlideUrlLoader.TIMEOUT, 10000));
            // The list is replaced rather than appended to, so the extensions.a listener is the
            // only one on this request.
            request.listener(imageLoadListener);
            request.into(imageView);
        } catch (Exception e) {
            OTLogger.d("OneTrust", 3, "error on showing " + altText + " logo, " + e);
        }
    }

    public static void setTextStyle(TextView textView, int style) {
        // Keeps the current family and changes only the style. Typeface.create with a null base
        // uses the default family.
        textView.setTypeface(Typeface.create(textView.getTypeface(), style));
    }

    /** The bits of {@code thousandbitmask} select defaults: 2 drops the fallback color, 4 the configuration, 8 forces the text. */
    public static void applyTextProperty(TextView textView, TextProperties textProperty, String otherTextColor,
            OTConfiguration otConfiguration, boolean applyText, int thousandbitmask) {
        // The color is the property's own textColor when non-empty, otherwise otherTextColor. If
        // bit 2 is set and the property has no color, Color.parseColor gets null and throws, so
        // callers using bit 2 need a property color. Example: mask 12 applies the text and ignores
        // otConfiguration.
        String textColor = null;
        if ((thousandbitmask & 2) != 0) {
            otherTextColor = null;
        }
        OTConfiguration cfg = (thousandbitmask & 4) != 0 ? null : otConfiguration;
        boolean applyText1 = (thousandbitmask & 8) != 0 ? true : applyText;
        com.lansano.otpublishers.headless.UI.UIProperty.d fontProperty = (com.lansano.otpublishers.headless.UI.UIProperty.d) textProperty.fontProperty;
        applyTextFontProperty(textView, fontProperty, cfg);
        applyTextSize(textView, fontProperty.c);
        if (applyText1) {
            textView.setText((String) textProperty.text);
        }
        String colorText = (String) textProperty.textColor;
        if (colorText != null && colorText.length() != 0) {
            textColor = colorText;
        }
        textView.setTextColor(Color.parseColor(textColor != null ? textColor : otherTextColor));
        // Alignment is applied last, after font, size, text and color. See applyTextAlignment for
        // how the code maps to gravity.
        applyTextAlignment(textView, (String) textProperty.textAlignment);
    }

    /**
     * Unlike applyTextProperty, this never sets the text. It sets a color only when otherTextColor
     * is non-empty and otherwise keeps the view's current color. useRTL is passed to
     * ViewAccessibilityUtils.applyAccessibility.
     */
    public static final void applyTextProperties(TextView tv, TextProperties tp, String otherTextColor, boolean useRTL,
            OTConfiguration otConfiguration) {
        com.lansano.otpublishers.headless.UI.UIProperty.d fontProperty = (com.lansano.otpublishers.headless.UI.UIProperty.d) tp.fontProperty;
        applyTextFontProperty(tv, fontProperty, otConfiguration);
        applyTextSize(tv, fontProperty.c);
        applyTextAlignment(tv, (String) tp.textAlignment);
        if (otherTextColor != null && otherTextColor.length() != 0) {
            tv.setTextColor(Color.parseColor(otherTextColor));
        }
        CmpUiUtils.applyAccessibility("OneTrust", useRTL, tv);
    }

    public static final void applyUnderline(TextView textView, ConsentStatus consentStatus) {
        // Underlines when there is no consent status or when its underline flag is set. It only
        // ever adds the paint flag, so a view that was underlined before stays underlined even
        // when underline is false.
        if (consentStatus != null && !consentStatus.underline) {
            return;
        }
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public static final void applyTextWithLink(TextView tvNameItem, o viewModel, ConsentStatus consentStatus,
            a linkTextData, OTConfiguration otConfiguration) {
        // viewModel.b must hold a TextProperties, or the cast throws. Color precedence is the
        // item's own textColor, then a non-empty consentStatus.linkColor, then linkTextData.l,
        // then "", which applyTextProperties ignores.
        TextProperties textItemProperties = (TextProperties) viewModel.b;
        String textColor = linkTextData.l;
        if (textColor == null) {
            textColor = "";
        }
        // A custom text color wins over the link color of the consent status.
        String colorText = (String) textItemProperties.textColor;
        if (colorText == null || colorText.length() == 0) {
            colorText = null;
        }
        if (colorText == null) {
            String linkColor = consentStatus != null ? consentStatus.linkColor : null;
            if (linkColor != null && linkColor.length() != 0) {
                textColor = linkColor;
            }
        } else {
            textColor = colorText;
        }
        applyTextProperties(tvNameItem, textItemProperties, textColor, false, otConfiguration);
        applyUnderline(tvNameItem, consentStatus);
    }

    public static void applyTextViewUiProperty(TextView textView, OTConfiguration otConfiguration,
            com.lansano.otpublishers.headless.UI.UIProperty.h vlpcTitleProperty) {
        // The view is hidden when the property is missing or its j_2 flag is false. Once shown,
        // textColor is parsed without a check, so it must be a valid color.
        if (vlpcTitleProperty == null) {
            textView.setVisibility(View.GONE);
            return;
        }
        if (!vlpcTitleProperty.j) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        TextProperties textProperties = vlpcTitleProperty.z;
        textView.setTextColor(Color.parseColor((String) textProperties.textColor));
        String textSize = ((com.lansano.otpublishers.headless.UI.UIProperty.d) textProperties.fontProperty).c;
        if (textSize != null) {
            // Float.parseFloat throws on a size that is not a number. TextView.setTextSize(float)
            // takes the value as sp.
            textView.setTextSize(Float.parseFloat(textSize));
        }
        com.lansano.otpublishers.headless.UI.UIProperty.d fontProperty = (com.lansano.otpublishers.headless.UI.UIProperty.d) textProperties.fontProperty;
        String fontFamilyKey = fontProperty.e;
        Typeface customTypeface;
        // A mapped custom typeface wins. Otherwise the style comes from d.a, and the family from
        // fontProperty.b when a.p accepts it; without a family only the current typeface's style
        // changes.
        if (!StringUtils.isNullOrEmpty(fontFamilyKey) && otConfiguration != null
                && (customTypeface = otConfiguration.getOtTypeFaceMap(fontFamilyKey)) != null) {
            textView.setTypeface(customTypeface);
        } else {
            int updatedTextStyle = com.lansano.otpublishers.headless.UI.UIProperty.d.a(textView, fontProperty.d);
            if (!StringUtils.isNullOrEmpty(fontProperty.b)) {
                textView.setTypeface(Typeface.create(fontProperty.b, updatedTextStyle));
            } else {
                setTextStyle(textView, updatedTextStyle);
            }
        }
        // The property's alignment is not used here. Alignment is 6 (TEXT_ALIGNMENT_VIEW_END) when
        // i.U returns true for the context, otherwise 4 (TEXT_ALIGNMENT_CENTER).
        textView.setTextAlignment(CmpPrefsHelper.isRtlEnabled(textView.getContext()) ? 6 : 4);
    }

    public static final void applyTextFontProperty(TextView textView, com.lansano.otpublishers.headless.UI.UIProperty.d fontProperty,
            OTConfiguration otConfiguration) {
        // Same precedence as applyButtonTypeface: the configuration's typeface for key e, then
        // family b with the style from d.a, then the current typeface restyled. Here d.a gets the
        // view together with d, while the button version resolves -1 itself.
        String fontFamilyKey = fontProperty.e;
        if (fontFamilyKey != null && fontFamilyKey.length() != 0 && otConfiguration != null) {
            Typeface customTf = otConfiguration.getOtTypeFaceMap(fontFamilyKey);
            if (customTf != null) {
                textView.setTypeface(customTf);
                return;
            }
        }
        int tfStyle = com.lansano.otpublishers.headless.UI.UIProperty.d.a(textView, fontProperty.d);
        String fontFamily = fontProperty.b;
        textView.setTypeface(fontFamily != null && fontFamily.length() != 0 ? Typeface.create(fontProperty.b, tfStyle)
                : Typeface.create(textView.getTypeface(), tfStyle));
    }

    public static void tintCompoundDrawables(TextView textView, String tintColor) {
        // Tints the start, top, end and bottom compound drawables with SRC_IN, so each keeps its
        // shape and takes the new color. Empty slots are skipped. A color a.p rejects gives 0,
        // which makes the drawables fully transparent.
        for (Drawable drawable : textView.getCompoundDrawablesRelative()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(parseColorOrZero(tintColor), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    public static final void applySwitchTint(SwitchCompat switchCompat, String track, String thumb) {
        // Each part falls back to a fixed color resource when its string is null or empty:
        // light_greyOT for the track, contentTextColorOT for the thumb. Non-empty strings must be
        // valid colors. Both drawables must exist, or setTint throws.
        if (track != null && track.length() != 0) {
            switchCompat.getTrackDrawable().setTint(Color.parseColor(track));
        } else {
            switchCompat.getTrackDrawable().setTint(ContextCompat.getColor(switchCompat.getContext(), R.color.light_greyOT));
        }
        if (thumb != null && thumb.length() != 0) {
            switchCompat.getThumbDrawable().setTint(Color.parseColor(thumb));
            return;
        }
        switchCompat.getThumbDrawable().setTint(ContextCompat.getColor(switchCompat.getContext(), R.color.contentTextColorOT));
    }

    /** Defers showing the fragment until the activity is in the foreground. */
    public static void showUiOnForeground(FragmentActivity activity, BottomSheetDialogFragment fragment) {
        // Only a live activity gets the UI.Helper.d passed to its lifecycle. showAgeGate passes
        // the same class with byte 0 instead of 1 when a direct show fails.
        if (activity.isDestroyed()) {
            OTLogger.d("OneTrust", 6, "showUIOnForeground UCP: Activity is destroyed");
            return;
        }
        activity.getLifecycle().addObserver(new com.lansano.otpublishers.headless.UI.Helper.d(activity, fragment, (byte) 1));
    }

    /** Shows the banner, or the TV container when the device runs in TV UI mode. */
    public static void showBanner(FragmentActivity activity, ActionEventListener eventListener,
            OTConfiguration otConfiguration, OTUIDisplayReason displayReason, OTPublishersHeadlessSDK headlessSDK) {
        // When a.i returns true for the "OT_BANNER" tag, the method does nothing at all, not even
        // send the event.
        if (!InternalUtils.isActivityGone(activity, "OT_BANNER")) {
            // A value of 101 from the e helper's c selects the TV path; isTvMode treats the same
            // value as TV mode. The TV container is an s in CMP flow and an x0 in legacy flow,
            // each with g_2 false. That field is what showPreferenceCenter sets differently.
            if (new com.moloco.sdk.acm.eventprocessing.e(activity, (byte) 13).c(activity) == 101) {
                if (useCmpFlow) {
                    TvConsentDialogFragment tvContainerFragment = new TvConsentDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("FRAGMENT_TAG", "OT_TV_CONTAINER");
                    tvContainerFragment.setArguments(args);
                    Log.d("TV", "setEventListener: " + eventListener);
                    // Only FRAGMENT_TAG goes through the arguments bundle. Listener and
                    // configuration are plain field assignments, which Android does not restore
                    // when it recreates a fragment.
                    tvContainerFragment.setEventListener(eventListener);
                    tvContainerFragment.setPageState(0);
                    tvContainerFragment.setOtConfiguration(otConfiguration);
                    com.lansano.otpublishers.headless.Internal.Helper.g.G(tvContainerFragment, activity, "OT_TV_CONTAINER");
                } else {
                    TvConsentDialogFragment tvContainerFragment = new TvConsentDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("FRAGMENT_TAG", "OT_TV_CONTAINER");
                    tvContainerFragment.setArguments(args);
                    tvContainerFragment.setEventListener(eventListener);
                    tvContainerFragment.setPageState(0);
                    tvContainerFragment.setOtConfiguration(otConfiguration);
                    com.lansano.otpublishers.headless.Internal.Helper.g.G(tvContainerFragment, activity, "OT_TV_CONTAINER");
                }
            } else {
                // The mobile banner gets the headless SDK only when
                // issSncOTUIWithBYOUIMethodsEnabled returns true; otherwise that field stays
                // unset.
                Bundle args = BundleKt.bundleOf(new Pair<>("FRAGMENT_TAG", "OT_BANNER"));
                com.lansano.otpublishers.headless.UI.fragment.f bannerFragment = new com.lansano.otpublishers.headless.UI.fragment.f();
                bannerFragment.setArguments(args);
                bannerFragment.d = eventListener;
                bannerFragment.e = otConfiguration;
                if (otConfiguration != null && otConfiguration.issSncOTUIWithBYOUIMethodsEnabled()) {
                    bannerFragment.a_4 = headlessSDK;
                }
                com.lansano.otpublishers.headless.Internal.Helper.g.G(bannerFragment, activity, "OT_BANNER");
            }

            OTLogger.d("OneTrust", 4, "Showing Banner");
            OTLogger.d("OneTrust", 4, displayReason.logReason());

            // The type-1 event carries the display reason. It is sent only after the fragment was
            // passed to g.G, and a null listener is only logged.
            UIEvent showBannerEvent = new UIEvent(1);
            showBannerEvent.setUiDisplayReason(displayReason);

            if (eventListener != null) {
                eventListener.onActionEvent(showBannerEvent);
            } else {
                OTLogger.d("OneTrust", 6, "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks.");
            }
            // a.e(1, activity) runs only while a.a(activity) returns less than 1. The preference
            // center path does the same after showing.
            if (InternalUtils.getCounter(activity) < 1) {
                InternalUtils.setCounter(1, activity);
            }
        }
    }

    /**
     * Shows the age gate fragment if the UCP payload enables it.
     */
    public static void showAgeGate(FragmentActivity activity, OTConfiguration otConfiguration,
            OTConsentUICallback otConsentUICallback) {
        UcpData ucpData;
        try {
            // A JSONException while reading the UCP data is logged and treated as no data, which
            // ends in the enable-age-gate log instead of an exception. The data is read before the
            // a.i check below, so it is read even when that check then stops the call.
            ucpData = CmpUiDataBuilder.loadUcpData(activity);
        } catch (JSONException e) {
            ErrorLogHelper2.log("Error in getting age gate data :", e, "OneTrust", 6);
            ucpData = null;
        }

        if (InternalUtils.isActivityGone(activity, "OT_AGE_GATE")) {
            return;
        }
        // ageGateEnabled must be exactly "true". Unlike the show flags parsed elsewhere in this
        // class, case matters, so "TRUE" keeps the prompt hidden.
        if (ucpData != null && !StringUtils.isNullOrEmpty(ucpData.ageGateEnabled)
                && "true".equals(ucpData.ageGateEnabled)) {
            com.lansano.otpublishers.headless.UI.fragment.a ageGateFragment = new com.lansano.otpublishers.headless.UI.fragment.a();
            Bundle args = new Bundle();
            args.putString("FRAGMENT_TAG", "OT_AGE_GATE");
            ageGateFragment.k_2 = otConfiguration;
            ageGateFragment.n = otConsentUICallback;
            ageGateFragment.setArguments(args);

            // show() throws IllegalStateException when the activity state does not allow a
            // fragment transaction. The catch hands the fragment to a UI.Helper.d with byte 0. The
            // Showing log runs in both cases.
            try {
                ageGateFragment.show(activity.getSupportFragmentManager(), "OT_AGE_GATE");
            } catch (IllegalStateException exception) {
                OTLogger.d("OneTrust", 3, "Activity in illegal state to add a AG fragment " + exception.toString());
                // retry once the activity is in the foreground
                activity.getLifecycle().addObserver(new com.lansano.otpublishers.headless.UI.Helper.d(activity, ageGateFragment, (byte) 0));
            }

            OTLogger.d("OneTrust", 4, "Showing Age-Gate Consent UI");
            return;
        }
        OTLogger.d("OneTrust", 6,
                "To display an Age Gate Prompt, you need to enable Age Gate Prompt from Admin UI and republish the SDK");
    }

    /** Dismisses the banner UI and notifies the listener. */
    public static void dismissBannerAndNotify(FragmentActivity activity, OTPublishersHeadlessSDK otSDK,
            ActionEventListener eventListener, String tvActionTaken,
            TvDataUtils tvDataProvider) {
        // Consent is saved with the action string only when tvDataProvider.s is 0; any other value
        // dismisses without saving. tvDataProvider and otSDK must be non-null. A null activity
        // just skips dismissUI.
        if (tvDataProvider.getPageState() == 0) {
            OTLogger.d("TV Utils", 3, "Saving consent from banner dismiss");
            otSDK.saveConsent(tvActionTaken);
        }
        if (activity != null) {
            otSDK.dismissUI(activity);
        }

        // The type-17 event carries the same action string in field d, so listeners see it even
        // when nothing was saved.
        UIEvent eventToNotify = new UIEvent(17);
        eventToNotify.setData(tvActionTaken);

        if (eventListener != null) {
            eventListener.onActionEvent(eventToNotify);
            return;
        }
        OTLogger.d("OneTrust", 6, "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks.");
    }

    public static final void applyAdapterColors(com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.j holder,
            VendorListUIProperty vlProperties) {
        // Only the name text property's alignment is read. g.Y is called with it for each of the
        // nine holder views, so all of them share that one alignment.
        String alignment = (String) ((TextProperties) vlProperties.vendorDetailsTitle).textAlignment;
        com.lansano.otpublishers.headless.Internal.Helper.g.Y(holder.c, alignment);
        com.lansano.otpublishers.headless.Internal.Helper.g.Y(holder.g, alignment);
        com.lansano.otpublishers.headless.Internal.Helper.g.Y(holder.f, alignment);
        com.lansano.otpublishers.headless.Internal.Helper.g.Y(holder.h, alignment);
        com.lansano.otpublishers.headless.Internal.Helper.g.Y(holder.e, alignment);
        com.lansano.otpublishers.headless.Internal.Helper.g.Y(holder.j, alignment);
        com.lansano.otpublishers.headless.Internal.Helper.g.Y(holder.d, alignment);
        com.lansano.otpublishers.headless.Internal.Helper.g.Y(holder.i, alignment);
        com.lansano.otpublishers.headless.Internal.Helper.g.Y(holder.b, alignment);
    }

    public static final void applyTvItemColors(com.lansano.otpublishers.headless.cmp.ui.tv.adapters.d holder, String colorData,
            String othersData) {
        // othersData sets the background of f, and colorData sets the text of c, b and d and tints
        // e's drawable. Both strings must be valid colors and e must have a drawable, or the calls
        // throw.
        holder.f.setBackgroundColor(Color.parseColor(othersData));
        holder.c.setTextColor(Color.parseColor(colorData));
        holder.b.setTextColor(Color.parseColor(colorData));
        holder.d.setTextColor(Color.parseColor(colorData));
        holder.e.getDrawable().setTint(Color.parseColor(colorData));
    }

    public static void applyRtlLayout(String tag, View view, boolean useRTL) {
        // This only switches to RTL. False leaves the current direction as it is and does not
        // force LTR, so a reused view set to RTL earlier keeps RTL.
        OTLogger.d(tag, 3, "useRTL: " + useRTL);
        if (useRTL) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Reads info.lastLaunch.date from the JSON text and stores it under lastLaunchDate as epoch
     * milliseconds. Empty input does nothing. Text that is not a JSON object throws JSONException.
     */
    public static void putLastLaunchDate(String lastLaunchDate, JSONObject consentMap) throws ParseException, JSONException {
        if (lastLaunchDate != null && lastLaunchDate.length() != 0) {
            JSONObject info = new JSONObject(lastLaunchDate).optJSONObject("info");
            // When g.u0 returns true for info, or later for lastLaunch, no lastLaunchDate is put.
            if (!com.lansano.otpublishers.headless.Internal.Helper.g.u0(info)) {
                JSONObject lastLaunch = info != null ? info.optJSONObject("lastLaunch") : null;
                if (!com.lansano.otpublishers.headless.Internal.Helper.g.u0(lastLaunch)) {
                    // optString returns "" rather than null for a missing date. A lastLaunch
                    // object without a date therefore reaches parse(""), which throws
                    // ParseException. The new Date() fallback covers only a null lastLaunch.
                    String dateString = lastLaunch != null ? lastLaunch.optString("date") : null;
                    // The Z is quoted, so it is matched as a plain letter, and the time is read in
                    // the device's default time zone, not UTC.
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
                    Date date;
                    if (dateString != null) {
                        date = format.parse(dateString);
                    } else {
                        date = new Date();
                    }
                    consentMap.put("lastLaunchDate", date.getTime());
                }
            }
        }
    }

    /** Maps a TV remote key press to the SDK's navigation action code. */
    public static int mapKeyCode(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN events are mapped; ACTION_UP and any unlisted key give 20. TAB and
        // DPAD_RIGHT both give 22, and ENTER and DPAD_CENTER both give 21, so callers cannot tell
        // those pairs apart.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return 20;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return 23;
            case KeyEvent.KEYCODE_TAB:
                return 22;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return 21;
            case KeyEvent.KEYCODE_DPAD_UP:
                return 25;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 26;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 24;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 22;
            default:
                return 20;
        }
    }

    public static final void addVendorPurposeData(JSONArray vendorPurpose, String purposeName, JSONObject vendorObj,
            boolean isV2, boolean isLegInt, JSONObject mSdkAndIabVendorMap, String vendorFoundOnMsg) {
        // A null or empty array adds nothing, not even the purpose entry. Otherwise purposeName is
        // put with value 1, followed by one entry per vendor.
        if (vendorPurpose != null) {
            try {
                if (vendorPurpose.length() > 0) {
                    vendorObj.put(purposeName, 1);
                    int length = vendorPurpose.length();
                    for (int index = 0; index < length; index++) {
                        JSONObject vendor = vendorPurpose.optJSONObject(index);
                        // isLegInt fills putConsentStatusEntry's isGoogleVendor slot and isV2 its
                        // statusFlag slot. With isLegInt true, entries are keyed by the vendor's
                        // whole JSON text and valued 4 or 3 according to isV2. Otherwise they are
                        // keyed by name and valued 2.
                        putConsentStatusEntry(vendorObj, isLegInt, vendor, isV2, mSdkAndIabVendorMap, vendorFoundOnMsg);
                    }
                }
            } catch (JSONException e) {
                // Only JSONException is caught, and entries already put stay in vendorObj. A
                // NumberFormatException from putConsentStatusEntry's parseInt reaches the caller.
                ErrorLogHelper2.log("exception thrown while constructing vendor purpose data, err: ",
                        e, "OneTrust", 6);
            }
        }
    }

    /**
     * Returns defaultColor for null, empty or unparsable text; only IllegalArgumentException is
     * caught. Example: (0xFF000000, "#FF0000") gives red, and (5, "zz") gives 5.
     */
    public static final int parseColorOrDefault(int defaultColor, String colorString) {
        if (colorString != null) {
            try {
                if (colorString.length() <= 0) {
                    colorString = null;
                }
                if (colorString != null) {
                    defaultColor = Color.parseColor(colorString);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return defaultColor;
    }

    public static final void putStdRetention(JSONObject vendor, JSONObject out,
            com.lansano.otpublishers.headless.cmp.ui.datamodels.c labels) throws JSONException {
        // getString throws JSONException when stdRetention is missing, and a non-numeric value
        // throws NumberFormatException. A negative value adds nothing. Example: "30" puts the key
        // w + " (30 " + l + ")" with value 5.
        String rawStdRetention = vendor.getString("stdRetention");
        if (!StringUtils.isNullOrEmpty(rawStdRetention)) {
            if (Integer.parseInt(rawStdRetention) >= 0) {
                out.put(labels.w + " (" + rawStdRetention + " " + labels.l + ")", 5);
            }
        }
    }

    public static long getLastConsentedDate(Context context) {
        // Returns OT_CMP_LAST_CONSENTED_DATE from the active profile as epoch milliseconds. The
        // quoted Z pattern reads it in the default time zone. Empty, missing or unparsable values
        // all give 0.
        SharedPreferences pref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
        SharedPreferences otPref = null;
        SharedPreferences mPref = null;
        boolean multiProfileEnabled = false;
        if (useCmpFlow && PreferenceFlagHelper.getBoolean(Boolean.FALSE,
                new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
            String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
            OTLogger.d("OTCMP", 3, "activeprofileId = " + profileId);
            otPref = new DualSharedPreferences(context, pref, profileId, (byte) 0);
            multiProfileEnabled = true;
        } else if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, (useCmpFlow
                ? new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                : new PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
            String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
            mPref = new DualSharedPreferences(context, pref, profileId, (byte) 1);
            multiProfileEnabled = true;
        }
        if (useCmpFlow && multiProfileEnabled) {
            pref = otPref;
        } else if (multiProfileEnabled) {
            pref = mPref;
        }

        String str = pref.getString("OT_CMP_LAST_CONSENTED_DATE", "");
        if (str != null) {
            try {
                if (str.length() != 0) {
                    Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).parse(str);
                    return date.getTime();
                }
            } catch (Exception ignored) {
            }
        }
        return 0L;
    }

    public static void putConsentStatusEntry(JSONObject out, boolean isGoogleVendor, JSONObject vendor, boolean statusFlag,
            JSONObject sdkAndIabVendorMap, String vendorFoundOnLabel) throws JSONException {
        // Nothing is put when g.u0 returns true for the vendor. The key is the vendor's full JSON
        // text for Google vendors and its name otherwise, plus a suffix when the map has the
        // vendor id and a.p accepts the label. Example: name "VendorA", id "7", map {"7":"3"} and
        // label L give "VendorA (3 L)". A later entry with the same key overwrites the earlier
        // one.
        if (!com.lansano.otpublishers.headless.Internal.Helper.g.u0(vendor)) {
            String key = isGoogleVendor ? vendor.toString() : vendor.optString("name");
            if (sdkAndIabVendorMap != null && vendor.has("id")) {
                String vendorId = vendor.getString("id");
                if (sdkAndIabVendorMap.has(vendorId) && !StringUtils.isNullOrEmpty(vendorFoundOnLabel)) {
                    String vendorFoundOn = sdkAndIabVendorMap.optString(vendorId);
                    if (!StringUtils.isNullOrEmpty(vendorFoundOn)) {
                        // A non-numeric map value throws NumberFormatException here. A negative
                        // count adds no suffix.
                        if (Integer.parseInt(vendorFoundOn) >= 0) {
                            key = key + " (" + vendorFoundOn + ' ' + vendorFoundOnLabel + ')';
                        }
                    }
                }
            }
            // Non-Google vendors get 2. Google vendors get 4 when statusFlag is true and 3
            // otherwise.
            out.put(key, isGoogleVendor ? statusFlag ? 4 : 3 : 2);
        }
    }

    public static TextProperties parseNamedTextProperty(String key, JSONObject prop, int uiType) throws JSONException {
        // When prop lacks the key, the result is an empty TextProperties. When the key holds
        // something other than an object, getJSONObject throws JSONException. Only color and font
        // are read, never text, alignment or show.
        TextProperties textProperty = new TextProperties();
        if (prop.has(key)) {
            JSONObject temp = prop.getJSONObject(key);
            String colorDefault = temp.optString("textColor");
            String colorDark = temp.optString("textColorDark");
            // UI type 11 selects the dark color set
            if (uiType == 11) {
                // In dark mode a missing dark color gives "" even when a light color exists;
                // textColor is not used as a fallback.
                colorDefault = StringUtils.isNullOrEmpty(colorDark) ? "" : colorDark;
            } else if (StringUtils.isNullOrEmpty(colorDefault)) {
                colorDefault = "";
            }
            textProperty.textColor = colorDefault;
            textProperty.fontProperty = parseFontProperty(temp);
        }
        return textProperty;
    }

    public static void applyViewProperties(boolean isSelected, View itemView,
            TvDataUtils tvDataProvider, boolean isPCMenuItem) {
        com.lansano.otpublishers.headless.UI.UIProperty.h headerProperty = tvDataProvider.getPcUiProperty();
        applyViewStyle(isSelected, itemView, isPCMenuItem, headerProperty.M, headerProperty.P);
    }

    public static TextProperties parseTextProperty(JSONObject temp, int uiType, boolean isText, Context context) throws JSONException {
        // The text is read only when isText is true, and with a context it goes through
        // replaceVendorCount. show is compared ignoring case, so "TRUE" also means VISIBLE and any
        // other value GONE. Missing keys leave their fields at the defaults.
        TextProperties textProperty = new TextProperties();
        if (temp.has("text") && isText) {
            textProperty.text = context == null ? temp.getString("text") : replaceVendorCount(context, temp.getString("text"));
        }

        if (temp.has("textAlign")) {
            textProperty.textAlignment = com.lansano.otpublishers.headless.Internal.Helper.g.w0(temp.getString("textAlign"));
        }

        if (temp.has("show")) {
            String showTxtAttrib = temp.getString("show");
            textProperty.show = showTxtAttrib;
            textProperty.visibility = showTxtAttrib.equalsIgnoreCase("true") ? View.VISIBLE : View.GONE;
        }
        String colorDefault = temp.optString("textColor");
        String colorDark = temp.optString("textColorDark");
        // Colors follow the same rule as parseNamedTextProperty: uiType 11 uses only
        // textColorDark.
        if (uiType == 11) {
            colorDefault = StringUtils.isNullOrEmpty(colorDark) ? "" : colorDark;
        } else if (StringUtils.isNullOrEmpty(colorDefault)) {
            colorDefault = "";
        }
        textProperty.textColor = colorDefault;
        textProperty.fontProperty = parseFontProperty(temp);
        return textProperty;
    }

    public static void applyViewStyle(boolean isInvisibleView, View itemView, boolean isPCMenuItem,
            com.lansano.otpublishers.headless.UI.UIProperty.b buttonProperty, MenuUIProperty menuProperty) {
        // isInvisibleView true uses the button property's k, i and j, the same fields as the
        // focused state. A PC menu item uses the menu's itemTextColor for both border and text,
        // with itemBackgroundColor as fill. Anything else uses d, b and b(). Only the last two
        // cases reset elevation to 0.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(Float.parseFloat("3"));

        String borderColor;
        String viewBgColor;
        String textColor;
        if (isInvisibleView) {
            borderColor = buttonProperty.k;
            viewBgColor = buttonProperty.i;
            textColor = buttonProperty.j;
        } else if (isPCMenuItem) {
            borderColor = (String) menuProperty.textColor;
            viewBgColor = (String) menuProperty.color;
            itemView.setElevation(0.0F);
            textColor = borderColor;
        } else {
            borderColor = buttonProperty.d;
            viewBgColor = buttonProperty.b;
            textColor = buttonProperty.b();
            itemView.setElevation(0.0F);
        }
        gradientDrawable.setStroke(Integer.parseInt("2"), parseColorOrZero(borderColor));
        gradientDrawable.setColor(parseColorOrZero(viewBgColor));
        itemView.setBackground(gradientDrawable);
        itemView.setMinimumHeight(0);
        // The cast needs LinearLayout params or null, otherwise it throws ClassCastException.
        // Height is 36dp in pixels, 72 at density 2.0, with raw pixel margins 0,20,5,20.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        double pixels = 36.0 * itemView.getContext().getResources().getDisplayMetrics().density;
        layoutParams.height = (int) Math.round(pixels);
        layoutParams.setMargins(0, 20, 5, 20);
        // Only Buttons and ImageButtons reach setLayoutParams. Any other view returns right after
        // its background is set.
        if (itemView instanceof Button) {
            ((Button) itemView).setTextColor(parseColorOrZero(textColor));
        } else if (itemView instanceof ImageButton) {
            // An ImageButton takes its tint from the text color and gets right margin 0 instead of
            // 5. Its params are read again, which gives the same object when the view already had
            // params.
            ImageViewCompat.setImageTintList((ImageButton) itemView, ColorStateList.valueOf(parseColorOrZero(textColor)));
            layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.height = (int) Math.round(pixels);
            layoutParams.setMargins(0, 20, 0, 20);
        } else {
            return;
        }
        itemView.setLayoutParams(layoutParams);
    }

    public static com.lansano.otpublishers.headless.UI.UIProperty.b parseButtonProperty(int uiType, JSONObject temp) {
        // Each key is read only when present. getString and getInt throw JSONException on wrong
        // types; the exception is logged and the property is returned as filled so far.
        com.lansano.otpublishers.headless.UI.UIProperty.b buttonProperty = new com.lansano.otpublishers.headless.UI.UIProperty.b();
        try {
            if (temp.has("borderRadius")) {
                buttonProperty.f = temp.getString("borderRadius");
            }
            if (temp.has("text")) {
                buttonProperty.g = temp.getString("text");
            }
            if (temp.has("show")) {
                buttonProperty.h = temp.getString("show");
            }
            // positionBeforePurpose overrides position, and a non-zero positionAfterPurpose
            // overrides both with 10 added. Example: position 2 and positionAfterPurpose 3 give n
            // = 13; positionAfterPurpose 0 keeps 2.
            if (temp.has("position")) {
                buttonProperty.n = temp.getInt("position");
            }
            if (temp.has("positionBeforePurpose")) {
                buttonProperty.n = temp.getInt("positionBeforePurpose");
            }
            if (temp.has("positionAfterPurpose")) {
                int positionAttribValue = temp.getInt("positionAfterPurpose");
                if (positionAttribValue != 0) {
                    buttonProperty.n = positionAttribValue + 10;
                }
            }

            String color = temp.optString("color");
            String colorDark = temp.optString("colorDark");
            // uiType 11 reads only colorDark and textColorDark; other types read the light keys.
            // Values a.p rejects become "".
            if (uiType == 11) {
                color = StringUtils.isNullOrEmpty(colorDark) ? "" : colorDark;
            } else {
                color = StringUtils.isNullOrEmpty(color) ? "" : color;
            }
            buttonProperty.b = color;

            String textColor = temp.optString("textColor");
            String textColorDark = temp.optString("textColorDark");
            if (uiType == 11) {
                textColor = StringUtils.isNullOrEmpty(textColorDark) ? "" : textColorDark;
            } else {
                textColor = StringUtils.isNullOrEmpty(textColor) ? "" : textColor;
            }
            buttonProperty.c = textColor;

            buttonProperty.a = parseFontProperty(temp);
            return buttonProperty;
        } catch (JSONException e) {
            ErrorLogHelper2.log("Error in parsing button property :", e, "OneTrust", 6);
            return buttonProperty;
        }
    }

    public static void applyButtonStyleByFlag(boolean isActionAllow, Button itemView,
            com.lansano.otpublishers.headless.UI.UIProperty.b buttonProperty, String otherTextColor, String othersElementColor) {
        // isActionAllow true gives the focused colors from applyButtonColorsByFlag plus an
        // underline. False gives the link style with otherTextColor and othersElementColor, which
        // also underlines. Neither path removes an underline.
        if (isActionAllow) {
            applyButtonColorsByFlag(itemView, buttonProperty, true);
            itemView.setPaintFlags(itemView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            return;
        }
        applyLinkButtonStyle(itemView, otherTextColor, othersElementColor);
    }

    public static com.lansano.otpublishers.headless.UI.UIProperty.d parseFontProperty(JSONObject object) throws JSONException {
        // Only fontSize is read, and it is kept as text. Family, style and custom key keep
        // whatever d's byte constructor leaves.
        com.lansano.otpublishers.headless.UI.UIProperty.d fontProperty = new com.lansano.otpublishers.headless.UI.UIProperty.d((byte) 1);
        if (object.has("fontSize")) {
            fontProperty.c = object.getString("fontSize");
        }
        return fontProperty;
    }

    public static void applyImageViewStyle(boolean isInvisibleView, com.lansano.otpublishers.headless.UI.UIProperty.b buttonProperty,
            ImageView itemView, String navBarColor) {
        // With isInvisibleView, the drawable is tinted from j and the background from i, and an
        // oval with a k stroke and i fill may replace the background. Otherwise ot_tv_round_bg is
        // set as background, and both it and the icon take navBarColor.
        if (isInvisibleView) {
            itemView.getDrawable().setTint(parseColorOrZero(buttonProperty.j));
            itemView.getBackground().setTint(parseColorOrZero(buttonProperty.i));
            String buttonColor = buttonProperty.d;
            // The test uses j when a.p rejects d but not j, and d otherwise. The oval is drawn
            // only when a.p does not reject that choice.
            if (!StringUtils.isNullOrEmpty(!StringUtils.isNullOrEmpty(buttonProperty.j)
                    && StringUtils.isNullOrEmpty(buttonProperty.d) ? buttonProperty.j : buttonColor)) {
                String borderColor = buttonProperty.k;
                String viewBgColor = buttonProperty.i;
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.OVAL);
                gradientDrawable.setCornerRadius(Float.parseFloat("3"));
                gradientDrawable.setStroke(Integer.parseInt("2"), parseColorOrZero(borderColor));
                gradientDrawable.setColor(parseColorOrZero(viewBgColor));
                itemView.setElevation(1.0F);
                itemView.setBackground(gradientDrawable);
            }
            return;
        }
        Resources resources = itemView.getContext().getResources();
        itemView.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.ot_tv_round_bg, null));
        itemView.getBackground().setTint(parseColorOrZero(navBarColor));
        itemView.getDrawable().setTint(parseColorOrZero(navBarColor));
    }

    public static com.lansano.otpublishers.headless.cmp.ui.datamodels.a getPreferenceCenterData(Context context) {
        // Reads OT_CMP_PC_DATA for the active profile and passes the parsed object with false to l
        // of a new cmp.a(22, …). Returns null when nothing is stored. Any throwable, including
        // JSONException for malformed data, is rethrown unchecked through rethrow.
        try {
            SharedPreferences pref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
            SharedPreferences otPref = null;
            SharedPreferences mPref = null;
            boolean multiProfileEnabled = false;
            if (useCmpFlow && PreferenceFlagHelper.getBoolean(Boolean.FALSE,
                    new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
                OTLogger.d("OTCMP", 3, "activeprofileId = " + profileId);
                otPref = new DualSharedPreferences(context, pref, profileId, (byte) 0);
                multiProfileEnabled = true;
            } else if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, (useCmpFlow
                    ? new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    : new PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
                mPref = new DualSharedPreferences(context, pref, profileId, (byte) 1);
                multiProfileEnabled = true;
            }
            if (useCmpFlow && multiProfileEnabled) {
                pref = otPref;
            } else if (multiProfileEnabled) {
                pref = mPref;
            }

            String pcData = pref.getString("OT_CMP_PC_DATA", "");
            if (pcData != null && pcData.length() != 0) {
                JSONObject pcJsonData = new JSONObject(pcData);
                return new CmpUiDataBuilder(22, context, (byte) 1).getPreferenceCenterData(pcJsonData, false);
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void applyCheckBoxTint(int[][] states, int[] colors, CheckBox checkBox) {
        // states and colors are matched by index, and ColorStateList uses the first state set that
        // matches. More specific sets must therefore come first, and an empty set matches
        // everything.
        CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(states, colors));
    }

    public static final com.lansano.otpublishers.headless.cmp.ui.datamodels.b parsePurposeData(JSONObject purpose) {
        // optInt gives 0 for a missing key, so a missing consentToggleStatus or legIntStatus still
        // counts as present (0 > -1) and not consented. Only -1 or lower marks them absent.
        // consentGiven needs exactly 2.
        try {
            boolean consentGiven = purpose.optInt("consentToggleStatus") == 2;
            boolean isIabPurpose = purpose.optBoolean("isIabPurpose");
            String descriptionLegal = purpose.optString("descriptionLegal", "");
            // "legal" when descriptionLegal is non-empty, otherwise "user_friendly".
            String descriptionType = descriptionLegal.length() > 0 ? "legal" : "user_friendly";
            String groupId = purpose.optString("groupId");
            boolean hasChildren = !com.lansano.otpublishers.headless.Internal.Helper.g.t0(purpose.optJSONArray("children"));
            boolean hasConsentToggle = purpose.optInt("consentToggleStatus") > -1;
            boolean hasLegInt = purpose.optInt("legIntStatus") > -1;
            // The SDK list link shows if the purpose or any child has first party cookies and the link enabled.
            boolean sdkListStatus;
            // Children are checked in order and the loop stops at the first match. A child that is
            // not a JSON object makes getJSONObject throw, and the exception is rethrown
            // unchecked.
            if (!com.lansano.otpublishers.headless.Internal.Helper.g.t0(purpose.optJSONArray("firstPartyCookies"))
                    && purpose.optBoolean("showSDKListLink")) {
                sdkListStatus = true;
            } else {
                sdkListStatus = false;
                JSONArray children = purpose.optJSONArray("children");
                if (children != null) {
                    Iterable<Integer> range = RangesKt.until(0, children.length());
                    if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                        Iterator iterator = range.iterator();
                        while (iterator.hasNext()) {
                            JSONObject child = children.getJSONObject(((IntIterator) iterator).nextInt());
                            if (!com.lansano.otpublishers.headless.Internal.Helper.g.t0(child.optJSONArray("firstPartyCookies"))
                                    && child.optBoolean("showSDKListLink")) {
                                sdkListStatus = true;
                                break;
                            }
                        }
                    }
                }
            }
            String purposeId = purpose.optString("purposeId");
            String illustrationType = purpose.optString("type");
            boolean hasIllustrations = !com.lansano.otpublishers.headless.Internal.Helper.g.t0(purpose.optJSONArray("iabIllustrations"));
            boolean hasFirstPartyCookies = !com.lansano.otpublishers.headless.Internal.Helper.g.t0(purpose.optJSONArray("firstPartyCookies"));
            // optString gives "" for missing keys, so purposes without ids reach the model with
            // empty strings rather than failing these checks.
            return new com.lansano.otpublishers.headless.cmp.ui.datamodels.b(consentGiven, descriptionType, hasLegInt,
                    hasConsentToggle, hasChildren, isIabPurpose, Objects.requireNonNull(groupId), sdkListStatus,
                    Objects.requireNonNull(purposeId), Objects.requireNonNull(illustrationType), hasIllustrations,
                    hasFirstPartyCookies);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static String convertGeneralVendorConsents(String vendorConsent) throws JSONException {
        // Flattens {id: {consent: x}} into {id: int}. Example:
        // {"V1":{"consent":"1"},"V2":{"consent":"x"},"V3":5} becomes {"V1":1,"V2":0,"V3":0}. Empty
        // input gives "", and malformed JSON throws JSONException.
        if (vendorConsent == null || vendorConsent.length() == 0) {
            return "";
        }
        JSONObject jsonObject = new JSONObject(vendorConsent);
        JSONObject converted = new JSONObject();

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject nestedObject = jsonObject.optJSONObject(key);

            // Missing or non-numeric consent values count as 0
            String consentValue = nestedObject != null ? nestedObject.optString("consent") : null;
            if (consentValue == null) {
                consentValue = "0";
            }
            Integer consentInt = StringsKt.toIntOrNull(consentValue);
            converted.put(key, consentInt != null ? consentInt.intValue() : 0);
        }
        return converted.toString();
    }

    public static final Object getLiveDataValue(LiveData liveData) {
        // When there is no value, an error line is logged and null is returned, so
        // callers must handle null.
        if (liveData.getValue() != null) {
            return liveData.getValue();
        }
        OTLogger.d("OneTrust", 6, "LiveData does not have any value");
        return null;
    }

    public static final void setBackgroundColorFromString(View view, String color) {
        // Null or empty leaves the background untouched. Any other text must be a valid color.
        if (color != null && color.length() != 0) {
            view.setBackgroundColor(Color.parseColor(color));
        }
    }

    public static Object getAccessibilityService(Context context) {
        // "accessibility" is the value of Context.ACCESSIBILITY_SERVICE, so callers can cast the
        // result to AccessibilityManager.
        return context.getSystemService("accessibility");
    }

    public static final void renderHtmlText(TextView textView, String htmlText) {
        // Flag 32 is Pattern.DOTALL, so a tag is found across line breaks. Text with no <…> pair
        // is set as plain text without HTML parsing. Null or empty text is only logged, and the
        // view keeps its text.
        if (htmlText != null && htmlText.length() != 0) {
            if (!Pattern.compile(".*\\<[^>]+>.*", 32).matcher(htmlText).matches()) {
                textView.setText(htmlText);
                return;
            }
            OTLogger.d("UIUtils", 3, "Rendering html content");
            Context context = textView.getContext();
            CharSequence text;
            // From API 24 the conversion goes through i.a. Earlier versions use Html.fromHtml with
            // the UI.Helper.g tag handler.
            if (Build.VERSION.SDK_INT >= 24) {
                text = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
            } else {
                text = Html.fromHtml(htmlText, null, new com.lansano.otpublishers.headless.UI.Helper.g());
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // Each URLSpan is replaced by a UI.Helper.e span with the same start, end and flags.
            // The spans are collected into an array first, so removing them does not disturb the
            // loop.
            URLSpan[] spans = builder.getSpans(0, text.length(), URLSpan.class);
            // replace plain URL spans with the SDK's clickable spans
            for (URLSpan span : spans) {
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                int flags = builder.getSpanFlags(span);
                builder.setSpan(new com.lansano.otpublishers.headless.UI.Helper.e(context, span, (byte) 1), start, end, flags);
                builder.removeSpan(span);
            }
            textView.setText(builder);
            // LinkMovementMethod routes taps to the clickable spans; without it the links show but
            // do nothing.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            return;
        }
        OTLogger.d("UIUtils", 3, "renderHtmlText called with 'null' text content.");
    }

    public static Object getAccessibilityServiceFrom(Context context, Context hostContext) {
        return context.getSystemService("accessibility");
    }

    /** Shows the preference center, or the TV container when the device runs in TV UI mode. */
    public static void showPreferenceCenter(FragmentActivity activity, ActionEventListener eventListener,
            OTConfiguration otConfiguration, OTUIDisplayReason displayReason, OTPublishersHeadlessSDK headlessSDK) {
        // When a.i returns true for "OT_PC", nothing happens. The type-5 event is built before any
        // fragment and sent only after the fragment was passed to g.G.
        if (!InternalUtils.isActivityGone(activity, "OT_PC")) {
            OTLogger.d("OneTrust", 4, "Showing Preference Center");
            OTLogger.d("OneTrust", 4, displayReason.logReason());

            UIEvent eh = new UIEvent(5);
            eh.setUiDisplayReason(displayReason);

            // TV mode builds the same container as showBanner, but with g_2 true.
            if (new com.moloco.sdk.acm.eventprocessing.e(activity, (byte) 13).c(activity) == 101) {
                if (useCmpFlow) {
                    TvConsentDialogFragment tvContainerFragment = new TvConsentDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("FRAGMENT_TAG", "OT_TV_CONTAINER");
                    tvContainerFragment.setArguments(args);
                    Log.d("TV", "setEventListener: " + eventListener);
                    tvContainerFragment.setEventListener(eventListener);
                    tvContainerFragment.setPageState(1);
                    tvContainerFragment.setOtConfiguration(otConfiguration);
                    com.lansano.otpublishers.headless.Internal.Helper.g.G(tvContainerFragment, activity, "OT_TV_CONTAINER");
                } else {
                    TvConsentDialogFragment navigationListener = new TvConsentDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("FRAGMENT_TAG", "OT_TV_CONTAINER");
                    navigationListener.setArguments(args);
                    navigationListener.setEventListener(eventListener);
                    navigationListener.setPageState(1);
                    navigationListener.setOtConfiguration(otConfiguration);
                    com.lansano.otpublishers.headless.Internal.Helper.g.G(navigationListener, activity, "OT_TV_CONTAINER");
                }
            } else {
                // The l fragment gets headlessSDK under the same configuration check as the
                // banner. In CMP flow the cmp.ui.mobile.fragments.i dialog is shown instead, and
                // it gets the listener, the configuration and, under the same check, headlessSDK.
                PreferenceCenterFragment preferenceCenterFragment = new PreferenceCenterFragment();
                Bundle args = new Bundle();
                args.putString("FRAGMENT_TAG", "OT_PC");
                preferenceCenterFragment.setArguments(args);
                preferenceCenterFragment.setEventTracker(eventListener);
                preferenceCenterFragment.setOtConfiguration(otConfiguration);
                if (otConfiguration != null && otConfiguration.issSncOTUIWithBYOUIMethodsEnabled()) {
                    preferenceCenterFragment.setSdk(headlessSDK);
                }
                // The CMP branch sends the event and runs the a.a/a.e step itself, then returns,
                // so each path runs them exactly once.
                if (useCmpFlow) {
                    PreferenceCenterFragment dialogFragment = new PreferenceCenterFragment();
                    Bundle arg = new Bundle();
                    arg.putString("FRAGMENT_TAG", "OT_PC");
                    dialogFragment.setArguments(arg);
                    dialogFragment.setEventTracker(eventListener);
                    dialogFragment.setOtConfiguration(otConfiguration);
                    if (otConfiguration != null && otConfiguration.issSncOTUIWithBYOUIMethodsEnabled()) {
                        dialogFragment.setSdk(headlessSDK);
                    }
                    com.lansano.otpublishers.headless.Internal.Helper.g.G(dialogFragment, activity, "OT_PC");
                    if (eventListener != null) {
                        eventListener.onActionEvent(eh);
                    } else {
                        OTLogger.d("OneTrust", 6, "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks.");
                    }
                    if (InternalUtils.getCounter(activity) < 1) {
                        InternalUtils.setCounter(1, activity);
                    }
                    return;
                }
                com.lansano.otpublishers.headless.Internal.Helper.g.G(preferenceCenterFragment, activity, "OT_PC");
            }

            if (eventListener != null) {
                eventListener.onActionEvent(eh);
            } else {
                OTLogger.d("OneTrust", 6, "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks.");
            }
            if (InternalUtils.getCounter(activity) < 1) {
                InternalUtils.setCounter(1, activity);
            }
        }
    }

    public static Object getSystemServiceByName(FragmentActivity activity, String name) {
        return activity.getSystemService(name);
    }

    public static int getMigrationStatus(Context context) {
        // Returns -1 when no status was stored. It resolves the profile the same way as
        // setMigrationStatus, so with multi-profile on the status is per profile, and switching
        // the active profile changes what is read.
        SharedPreferences pref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
        SharedPreferences otPref = null;
        SharedPreferences mPref = null;
        boolean multiProfileEnabled = false;
        if (useCmpFlow && PreferenceFlagHelper.getBoolean(Boolean.FALSE,
                new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
            String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
            OTLogger.d("OTCMP", 3, "activeprofileId = " + profileId);
            otPref = new DualSharedPreferences(context, pref, profileId, (byte) 0);
            multiProfileEnabled = true;
        } else if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, (useCmpFlow
                ? new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                : new PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
            String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
            mPref = new DualSharedPreferences(context, pref, profileId, (byte) 1);
            multiProfileEnabled = true;
        }
        if (useCmpFlow && multiProfileEnabled) {
            pref = otPref;
        } else if (multiProfileEnabled) {
            pref = mPref;
        }

        return pref.getInt("OT_CMP_MIGRATION_STATUS", -1);
    }

    public static String formatConsentAge(long lastConsentedDate, com.lansano.otpublishers.headless.cmp.ui.datamodels.c consentLabels) {
        // The input is treated as seconds: months are whole 2629746-second blocks and days are
        // whole 86400-second days of the remainder. Example: 5356000 gives 2 months (5259492) with
        // 96508 left, which is 1 day, so the result is "2 " + n + " 1 " + k. Values of 0 or below
        // give "0 " + l.
        if (lastConsentedDate <= 0L) {
            return "0 " + consentLabels.l;
        }
        // constant value = (365.242199/12)*86400
        int monthsCount = (int) (lastConsentedDate / 2629746L);
        // The remainder is below 2629746, about 30.4 days, so days runs from 0 to 30.
        int days = (int) (lastConsentedDate % 2629746L) / 86400;
        String daysLabel = "";
        String monthsLabel;

        if (monthsCount != 0) {
            if (monthsCount != 1) {
                monthsLabel = monthsCount + " " + consentLabels.n;
            } else {
                monthsLabel = monthsCount + " " + consentLabels.m;
            }
        } else {
            monthsLabel = "";
        }

        // Two to 29 days use label l, and one day uses k. Exactly 30 days is added to the month
        // count instead. Example: 2592000 is 0 months and 30 days and returns "1 " + m + " " with
        // an empty day part.
        if (days != 0) {
            if (days != 1) {
                if (days < 30) {
                    daysLabel = days + " " + consentLabels.l;
                }
                if (30 == days) {
                    int roundedMonths = monthsCount + 1;
                    if (roundedMonths == 1) {
                        monthsLabel = roundedMonths + " " + consentLabels.m;
                    } else {
                        monthsLabel = roundedMonths + " " + consentLabels.n;
                    }
                }
            } else {
                daysLabel = days + " " + consentLabels.k;
            }
        } else if (monthsLabel.length() == 0) {
            // This runs only when both parts are zero for a positive input, for example 3600. The
            // result then starts with a space: " 0 " + l.
            daysLabel = "0 " + consentLabels.l;
        }
        // The space is always added, so a result with months only ends with one, for example "2 "
        // + n + " ".
        return monthsLabel + ' ' + daysLabel;
    }

    /** Like {@link #parseButtonProperty}, but the button shows whenever it has a text. */
    public static com.lansano.otpublishers.headless.UI.UIProperty.b parseTextButtonProperty(int uiType, JSONObject temp) {
        // optString converts a non-string text instead of throwing. show is set to "true" only
        // when a.p accepts the text; it is never set to "false" here. Positions and colors follow
        // the same rules as parseButtonProperty.
        com.lansano.otpublishers.headless.UI.UIProperty.b buttonProperty = new com.lansano.otpublishers.headless.UI.UIProperty.b();
        try {
            if (temp.has("borderRadius")) {
                buttonProperty.f = temp.getString("borderRadius");
            }
            if (temp.has("text")) {
                buttonProperty.g = temp.optString("text", "");
                if (!StringUtils.isNullOrEmpty(buttonProperty.g)) {
                    buttonProperty.h = "true";
                }
            }
            if (temp.has("position")) {
                buttonProperty.n = temp.getInt("position");
            }
            if (temp.has("positionBeforePurpose")) {
                buttonProperty.n = temp.getInt("positionBeforePurpose");
            }
            if (temp.has("positionAfterPurpose")) {
                int positionAttribValue = temp.getInt("positionAfterPurpose");
                if (positionAttribValue != 0) {
                    buttonProperty.n = positionAttribValue + 10;
                }
            }

            String color = temp.optString("color");
            String colorDark = temp.optString("colorDark");
            if (uiType == 11) {
                color = StringUtils.isNullOrEmpty(colorDark) ? "" : colorDark;
            } else {
                color = StringUtils.isNullOrEmpty(color) ? "" : color;
            }
            buttonProperty.b = color;

            String textColor = temp.optString("textColor");
            String textColorDark = temp.optString("textColorDark");
            if (uiType == 11) {
                textColor = StringUtils.isNullOrEmpty(textColorDark) ? "" : textColorDark;
            } else {
                textColor = StringUtils.isNullOrEmpty(textColor) ? "" : textColor;
            }
            buttonProperty.c = textColor;

            buttonProperty.a = parseFontProperty(temp);
            return buttonProperty;
        } catch (JSONException e) {
            ErrorLogHelper2.log("Error in parsing button property :", e, "OneTrust", 6);
            return buttonProperty;
        }
    }

    /** Builds the Base64 encoded CMP consent string from a legacy profile's stored consent. */
    public static String generateOTConsentString(Context context, SharedPreferences preferences, String dsId, String cdn,
            String appId, String formattedData, OTSdkParams params, long lastConsentDate) {
        // Builds the consent JSON from one legacy profile file plus the shared values passed in.
        // It encodes the UTF-8 bytes with Base64 NO_WRAP and returns that string. Malformed stored
        // JSON, a failed date parse or any other exception sets migration status 3, unless the
        // status is already 5 or more, and returns "".
        try {
            Integer isAnonymous = new ConsentSyncChecker(context).isSyncOptedOut(params, preferences)
                    ? 1 : 0;
            String consentStatus = preferences.getString("OTT_CONSENT_STATUS", "");
            String sdkStatusMap = preferences.getString("OT_INTERNAL_SDK_STATUS_MAP", "");
            String generalVendorConsents = convertGeneralVendorConsents(preferences.getString("OT_GENERAL_VENDORS", ""));
            JSONObject consentData = new JSONObject();
            if (consentStatus != null && consentStatus.length() != 0) {
                // groupConsents and sdkConsents are nested as objects, and only when their strings
                // are non-empty. generalVendorConsents goes in as a JSON string, not an object,
                // because convertGeneralVendorConsents returns text.
                consentData.put("groupConsents", new JSONObject(consentStatus));
            }
            if (sdkStatusMap != null && sdkStatusMap.length() != 0) {
                consentData.put("sdkConsents", new JSONObject(sdkStatusMap));
            }
            putLastLaunchDate(formattedData, consentData);
            // Migrated profiles always get shouldShowBanner 0. lastConsentDate is the value the
            // caller parsed from OTT_LAST_GIVEN_CONSENT.
            consentData.put("shouldShowBanner", 0);
            consentData.put("dsId", dsId);
            consentData.put("appId", appId);
            consentData.put("cdn", cdn);
            consentData.put("isAnonymous", isAnonymous);
            consentData.put("lastConsentDate", lastConsentDate);
            if (!StringUtils.isNullOrEmpty(generalVendorConsents)) {
                consentData.put("generalVendorConsents", generalVendorConsents);
            }
            OTLogger.d("OTCMP", 3, "migrateData: " + consentData);
            byte[] bytes = consentData.toString().getBytes(Charset.forName("UTF-8"));
            // NO_WRAP keeps the output on one line with no trailing newline, so it is stored as a
            // single preference string.
            String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
            LogHelper.log("generateOTConsentString: ", encoded, "OTCMP", 3);
            return encoded;
        } catch (Exception e) {
            OTLogger.d("OTCMP", 6, "Migrating data to CMP API flow failed: " + e);
            if (getMigrationStatus(context) < 5) {
                setMigrationStatus(3, context);
            }
            return "";
        }
    }

    public static final String replaceVendorCount(Context context, String text) {
        // When cmpHelper.X() returns false or a.p rejects the text, the text comes back unchanged.
        // Otherwise the stored OT_VENDOR_COUNT_FOR_CATEGORIES JSON is read; malformed JSON is
        // logged and treated as an empty object.
        com.moloco.sdk.acm.eventprocessing.e cmpHelper = new com.moloco.sdk.acm.eventprocessing.e(context, (byte) 13);
        if (cmpHelper.X() && !StringUtils.isNullOrEmpty(text)) {
            String vendorCounts = ((PreferenceStore) cmpHelper.b_3).getPreferences().getString("OT_VENDOR_COUNT_FOR_CATEGORIES", "");
            OTLogger.d("IAB2V2Flow", 3, "Getting vendorCountForCategoryString = " + vendorCounts);
            JSONObject vendorCountObject = null;
            if (!StringUtils.isNullOrEmpty(vendorCounts)) {
                try {
                    vendorCountObject = new JSONObject(vendorCounts);
                } catch (JSONException e) {
                    ErrorLogHelper2.log("Error on getting vendor count for categories : ", e, "OTSPUtils", 6);
                }
            }
            if (vendorCountObject == null) {
                vendorCountObject = new JSONObject();
            }
            // A missing activeIabVendorsCount becomes "0", so the placeholder is always given a
            // number. TextJoiner.join builds the replacement from <b>, the count and </b>, and c.m
            // receives the text, the [VENDOR_NUMBER] token, that replacement and false.
            String activeCount = com.lansano.otpublishers.headless.Internal.Helper.g.v("activeIabVendorsCount", vendorCountObject);
            if (activeCount.length() == 0) {
                activeCount = "0";
            }
            if (text != null) {
                return StringsKt.replace(text, "[VENDOR_NUMBER]", "<b>" + activeCount + "</b>", false);
            }
            return null;
        }
        return text;
    }

    /** Builds the JSON input of the consent API call: interaction, user agent, optional consent state and custom data elements. */
    public static String getConsentApiInputData(Context context, String interaction, boolean includeConsent) {
        // Maps display-style interaction names to API constants. PREFERENCE_CENTER_CLOSE becomes
        // BANNER_CLOSE and PREFERENCE_CENTER_CONTINUE_WITHOUT_ACCEPTING becomes
        // BANNER_CONTINUE_WITHOUT_ACCEPTING. An unknown name gives "". A null interaction makes
        // the string switch throw, and the exception is rethrown unchecked.
        try {
            String interactionType;
            switch (interaction) {
                case "SDKList - Reject All":
                    interactionType = "SDK_LIST_REJECT_ALL";
                    break;
                case "Google Ads - Confirm":
                    interactionType = "GOOGLE_ADS_CONFIRM";
                    break;
                case "PREFERENCE_CENTER_CLOSE":
                    interactionType = "BANNER_CLOSE";
                    break;
                case "Google Ads - OptOut":
                    interactionType = "GOOGLE_ADS_OPTOUT";
                    break;
                case "Banner - Continue Without Accepting":
                    interactionType = "BANNER_CONTINUE_WITHOUT_ACCEPTING";
                    break;
                case "Preference Center - Reject All":
                    interactionType = "PREFERENCE_CENTER_REJECT_ALL";
                    break;
                case "VendorList - Confirm":
                    interactionType = "VENDOR_LIST_CONFIRM";
                    break;
                case "VendorList - Allow All":
                    interactionType = "VENDOR_LIST_ALLOW_ALL";
                    break;
                case "Banner - Close":
                    interactionType = "BANNER_CLOSE";
                    break;
                case "VendorList - Reject All":
                    interactionType = "VENDOR_LIST_REJECT_ALL";
                    break;
                case "PREFERENCE_CENTER_CONTINUE_WITHOUT_ACCEPTING":
                    interactionType = "BANNER_CONTINUE_WITHOUT_ACCEPTING";
                    break;
                case "SDKList - Allow All":
                    interactionType = "SDK_LIST_ALLOW_ALL";
                    break;
                case "SYNC_PROFILE":
                    interactionType = "SYNC_PROFILE";
                    break;
                case "Banner - Reject All":
                    interactionType = "BANNER_REJECT_ALL";
                    break;
                case "Preference Center - Confirm":
                    interactionType = "PREFERENCE_CENTER_CONFIRM";
                    break;
                case "Banner - Allow All":
                    interactionType = "BANNER_ALLOW_ALL";
                    break;
                case "Preference Center - Allow All":
                    interactionType = "PREFERENCE_CENTER_ALLOW_ALL";
                    break;
                case "SDKList - Confirm":
                    interactionType = "SDK_LIST_CONFIRM";
                    break;
                default:
                    interactionType = "";
                    break;
            }
            JSONObject apiInput = new JSONObject();
            apiInput.put("interactionType", interactionType);
            String appNameAndVersion;
            // App label and versionName form the first user-agent token. If the lookup fails,
            // "Unknown App/1.0.0" is used.
            try {
                appNameAndVersion = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString() + "/"
                        + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                ErrorLogHelper.log(e, new StringBuilder("Error getting app name and version: "), "OTCMP", 6);
                appNameAndVersion = "Unknown App/1.0.0";
            }
            // Example: "MyApp/2.1 Android/33 Dalvik/2.1.0" for API 33 when http.agent starts with
            // "Dalvik/2.1.0". TV mode writes "Android TV" instead. Only the first space-separated
            // token of http.agent is kept, and "Unknown" is used when the property is null.
            String platform = isTvMode(context) ? "Android TV" : "Android";
            String userAgentPrefix = appNameAndVersion + ' ' + platform + '/' + Build.VERSION.SDK_INT + ' ';
            String property = System.getProperty("http.agent");
            String agentName = (String) CollectionsKt.firstOrNull(StringsKt.split(property == null ? "Unknown" : property,
                    new char[]{' '}, false, 0));
            apiInput.put("UserAgent", userAgentPrefix + (agentName != null ? agentName : "Unknown"));
            // Consent state is added only with includeConsent and is read from the active
            // profile's OT_CMP_ maps. A malformed stored map makes parseJsonOrEmpty throw
            // JSONException, which is rethrown.
            if (includeConsent) {
                SharedPreferences pref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
                SharedPreferences otPref = null;
                SharedPreferences mPref = null;
                boolean multiProfileEnabled = false;
                if (useCmpFlow && PreferenceFlagHelper.getBoolean(Boolean.FALSE,
                        new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                    String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
                    OTLogger.d("OTCMP", 3, "activeprofileId = " + profileId);
                    otPref = new DualSharedPreferences(context, pref, profileId, (byte) 0);
                    multiProfileEnabled = true;
                } else if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, (useCmpFlow
                        ? new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                        : new PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                    String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
                    mPref = new DualSharedPreferences(context, pref, profileId, (byte) 1);
                    multiProfileEnabled = true;
                }
                if (useCmpFlow && multiProfileEnabled) {
                    pref = otPref;
                } else if (multiProfileEnabled) {
                    pref = mPref;
                }

                JSONObject consent = new JSONObject();
                JSONObject consentStatusMap = parseJsonOrEmpty(pref.getString("OT_CMP_CONSENT_STATUS_MAP", ""));
                JSONObject liStatusMap = parseJsonOrEmpty(pref.getString("OT_CMP_LI_STATUS_MAP", ""));
                JSONArray purposesStatus = new JSONArray();
                int consentCount = consentStatusMap.length();
                // One entry per group in the consent map, with status true only for 1 and liStatus
                // added when the LI map has the same group. Example: consent {"C1":1,"C2":0} and
                // LI {"C2":1,"C3":0} give C1 true, then C2 false with liStatus true, and from the
                // next loop C3 with only liStatus false.
                for (int index = 0; index < consentCount; index++) {
                    JSONObject purposeStatus = new JSONObject();
                    JSONArray names = consentStatusMap.names();
                    Object groupId = names != null ? names.get(index) : null;
                    boolean status = consentStatusMap.optInt(String.valueOf(groupId)) == 1;
                    new JSONObject().put("groupId", String.valueOf(groupId));
                    purposeStatus.put("groupId", groupId);
                    purposeStatus.put("status", status);
                    if (liStatusMap.has(String.valueOf(groupId))) {
                        purposeStatus.put("liStatus", liStatusMap.optInt(String.valueOf(groupId)) == 1);
                    }
                    if (purposeStatus.length() > 0) {
                        purposesStatus.put(purposeStatus);
                    }
                }
                // groups that only carry a legitimate interest status
                int liCount = liStatusMap.length();
                // Adds groups that exist only in the LI map. Groups already in the consent map
                // leave an empty object, which the length check drops, so no group appears twice.
                for (int index = 0; index < liCount; index++) {
                    JSONObject purposeStatus = new JSONObject();
                    JSONArray names = liStatusMap.names();
                    Object name;
                    String groupId;
                    if (names != null && (name = names.get(index)) != null) {
                        groupId = name.toString();
                    } else {
                        groupId = null;
                    }
                    if (!consentStatusMap.has(groupId)) {
                        boolean liStatus = liStatusMap.optInt(groupId) == 1;
                        purposeStatus.put("groupId", groupId);
                        purposeStatus.put("liStatus", liStatus);
                    }
                    if (purposeStatus.length() > 0) {
                        purposesStatus.put(purposeStatus);
                    }
                }
                // purposesStatus is always put, even as an empty array. The SDK and vendor arrays
                // below are put only when non-empty.
                consent.put("purposesStatus", purposesStatus);

                JSONObject sdkIds = parseJsonOrEmpty(pref.getString("OT_CMP_SDK_IDS", ""));
                JSONArray sdkStatus = new JSONArray();
                int sdkCount = sdkIds.length();
                for (int index = 0; index < sdkCount; index++) {
                    JSONObject sdkEntry = new JSONObject();
                    JSONArray names = sdkIds.names();
                    Object sdkId = names != null ? names.get(index) : null;
                    // Status is true only for a stored 1. The original key is sent as sdkId.
                    boolean status = sdkIds.optInt(sdkId != null ? sdkId.toString() : null) == 1;
                    sdkEntry.put("sdkId", sdkId);
                    sdkEntry.put("status", status);
                    sdkStatus.put(sdkEntry);
                }
                if (sdkStatus.length() > 0) {
                    consent.put("sdkStatus", sdkStatus);
                }

                JSONObject iabVendors = parseJsonOrEmpty(pref.getString("OT_CMP_ACTIVE_VL", ""));
                JSONArray iabVendorsStatus = new JSONArray();
                int iabCount = iabVendors.length();
                // Each IAB vendor value must be an object with integer consentStatus and
                // legIntStatus. Otherwise getJSONObject or getInt throws, and the whole call
                // fails.
                for (int index = 0; index < iabCount; index++) {
                    JSONArray names = iabVendors.names();
                    Object vendorId = names != null ? names.get(index) : null;
                    JSONObject vendor = iabVendors.getJSONObject(String.valueOf(vendorId));
                    JSONObject vendorEntry = new JSONObject();
                    vendorEntry.put("vId", vendorId);
                    vendorEntry.put("status", vendor.getInt("consentStatus") == 1);
                    vendorEntry.put("liStatus", vendor.getInt("legIntStatus") == 1);
                    iabVendorsStatus.put(vendorEntry);
                }
                if (iabVendorsStatus.length() > 0) {
                    consent.put("iabVendorsStatus", iabVendorsStatus);
                }

                JSONObject googleVendors = parseJsonOrEmpty(pref.getString("OT_CMP_ACTIVE_GOOGLE_VL", ""));
                JSONArray googleVendorsStatus = new JSONArray();
                int googleCount = googleVendors.length();
                for (int index = 0; index < googleCount; index++) {
                    JSONArray names = googleVendors.names();
                    Object vendorId = names != null ? names.get(index) : null;
                    JSONObject vendor = googleVendors.getJSONObject(String.valueOf(vendorId));
                    JSONObject vendorEntry = new JSONObject();
                    vendorEntry.put("vId", vendorId);
                    vendorEntry.put("status", vendor.getInt("consentStatus") == 1);
                    // Google vendor entries always carry liStatus false.
                    vendorEntry.put("liStatus", false);
                    googleVendorsStatus.put(vendorEntry);
                }
                if (googleVendorsStatus.length() > 0) {
                    consent.put("googleVendorsStatus", googleVendorsStatus);
                }

                JSONObject generalVendors = parseJsonOrEmpty(pref.getString("OT_CMP_ACTIVE_GENERAL_VL", ""));
                JSONArray generalVendorsStatus = new JSONArray();
                int generalCount = generalVendors.length();
                for (int index = 0; index < generalCount; index++) {
                    JSONArray names = generalVendors.names();
                    Object vendorId = names != null ? names.get(index) : null;
                    JSONObject vendor = generalVendors.getJSONObject(String.valueOf(vendorId));
                    JSONObject vendorEntry = new JSONObject();
                    vendorEntry.put("vId", vendorId);
                    // General vendors count as consented at toggleStatus 1 or above, unlike the ==
                    // 1 checks elsewhere in this method.
                    vendorEntry.put("status", vendor.getInt("toggleStatus") >= 1);
                    vendorEntry.put("liStatus", false);
                    generalVendorsStatus.put(vendorEntry);
                }
                if (generalVendorsStatus.length() > 0) {
                    consent.put("generalVendorsStatus", generalVendorsStatus);
                }
                apiInput.put("consent", consent);
            }

            // Custom data elements are read whatever includeConsent is, and the profile resolution
            // runs again for them.
            SharedPreferences pref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
            SharedPreferences otPref = null;
            SharedPreferences mPref = null;
            boolean multiProfileEnabled = false;
            if (useCmpFlow && PreferenceFlagHelper.getBoolean(Boolean.FALSE,
                    new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
                OTLogger.d("OTCMP", 3, "activeprofileId = " + profileId);
                otPref = new DualSharedPreferences(context, pref, profileId, (byte) 0);
                multiProfileEnabled = true;
            } else if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, (useCmpFlow
                    ? new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    : new PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
                mPref = new DualSharedPreferences(context, pref, profileId, (byte) 1);
                multiProfileEnabled = true;
            }
            if (useCmpFlow && multiProfileEnabled) {
                pref = otPref;
            } else if (multiProfileEnabled) {
                pref = mPref;
            }

            String dataElements = pref.getString("OT_DS_DATA_ELEMENT_OBJECT", "");
            JSONObject customDataElements;
            if (dataElements != null && dataElements.length() != 0) {
                try {
                    customDataElements = new JSONObject(dataElements);
                    // InteractionType and Country are dropped from the stored elements before
                    // sending. Unparsable JSON is logged and left out, and an object left empty is
                    // not sent.
                    if (customDataElements.has("InteractionType")) {
                        customDataElements.remove("InteractionType");
                    }
                    if (customDataElements.has("Country")) {
                        customDataElements.remove("Country");
                    }
                } catch (JSONException e) {
                    ErrorLogHelper2.log("Error parsing customDataElements JSON: ", e, "OTCMP", 6);
                    customDataElements = null;
                }
            } else {
                customDataElements = null;
            }
            if (customDataElements != null && customDataElements.length() > 0) {
                apiInput.put("customDataElements", customDataElements);
            }
            OTLogger.d("OTCMP", 3, "getConsentApiInputData: " + apiInput);
            return apiInput.toString();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** Inserts an alpha byte after the leading '#': "F1" for light colors, "40" for dark ones. */
    public static String applyLuminanceAlpha(String color) {
        // Expects #RRGGBB. Luma is 0.299R + 0.587G + 0.114B; above 90 gives alpha F1, otherwise
        // 40. Example: "#102030" gives about 29.0 and returns "#40102030"; "#FFFFFF" gives 255 and
        // returns "#F1FFFFFF".
        String alpha;
        try {
            String red = color.substring(1, 3);
            String green = color.substring(3, 5);
            String blue = color.substring(5, 7);
            double redPart = Integer.valueOf(red, 16).intValue() * 0.299;
            double redGreenPart = Integer.valueOf(green, 16).intValue() * 0.587 + redPart;
            if (Integer.valueOf(blue, 16).intValue() * 0.114 + redGreenPart > 90.0) {
                alpha = "F1";
            } else {
                alpha = "40";
            }
        } catch (Exception e) {
            // Text that is too short or not hex is logged and gets "40". A null color still throws
            // on the last line, which is outside the try.
            ErrorLogHelper.log(e, new StringBuilder("error on computing dark colors "), "TV Utils", 6);
            alpha = "40";
        }
        return color.substring(0, 1) + alpha + color.substring(1);
    }

    /** Strips HTML markup and JSON array brackets, quotes and backslashes from the text. */
    public static String toPlainText(String text) {
        // Null text throws at isEmpty. Text with a tag first has "\/" turned into "/". If it then
        // starts with [ or ends with ], it loses all brackets, quotes and backslashes before HTML
        // parsing with the UI.Helper.g handler. toString drops the spans.
        if (text.isEmpty()) {
            return "";
        }
        if (Pattern.compile(".*\\<[^>]+>.*", 32).matcher(text).matches()) {
            String unescaped = text.replace("\\/", "/");
            Spanned spanned = Html.fromHtml(unescaped.startsWith("[") || unescaped.endsWith("]")
                    ? unescaped.replace("[", "").replace("]", "").replace("\"", "").replace("\\", "") : unescaped, null,
                    new com.lansano.otpublishers.headless.UI.Helper.g());
            return new SpannableStringBuilder(spanned).toString();
        }
        // Text without tags always loses brackets, quotes and backslashes. Example: ["a","b"]
        // becomes a,b.
        return text.replace("[", "").replace("]", "").replace("\"", "").replace("\\", "");
    }

    public static JSONObject getPreferenceCenterJson(Context context) {
        // Reads the same stored data as getPreferenceCenterData but returns the parsed object
        // itself, or null when nothing is stored. Malformed JSON is rethrown unchecked.
        try {
            SharedPreferences pref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
            SharedPreferences otPref = null;
            SharedPreferences mPref = null;
            boolean multiProfileEnabled = false;
            if (useCmpFlow && PreferenceFlagHelper.getBoolean(Boolean.FALSE,
                    new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
                OTLogger.d("OTCMP", 3, "activeprofileId = " + profileId);
                otPref = new DualSharedPreferences(context, pref, profileId, (byte) 0);
                multiProfileEnabled = true;
            } else if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, (useCmpFlow
                    ? new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    : new PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
                mPref = new DualSharedPreferences(context, pref, profileId, (byte) 1);
                multiProfileEnabled = true;
            }
            if (useCmpFlow && multiProfileEnabled) {
                pref = otPref;
            } else if (multiProfileEnabled) {
                pref = mPref;
            }

            String pcData = pref.getString("OT_CMP_PC_DATA", "");
            if (pcData != null && pcData.length() != 0) {
                return new JSONObject(pcData);
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static final String getStringOrDefault(String key, String fallback, JSONObject object) {
        // A null object gives fallback, and so does any failure from getString, such as a missing
        // key. Non-string values are converted: {"id":7} gives "7" for key id.
        String value;
        if (object != null) {
            try {
                value = object.getString(key);
            } catch (Exception e) {
                value = fallback;
            }
        } else {
            value = null;
        }
        return value != null ? value : fallback;
    }

    public static void applyButtonDefaultColors(Button button, com.lansano.otpublishers.headless.UI.UIProperty.b buttonProperty) {
        // Removes elevation and sets the text color from b() only when b() is non-null. The
        // background is always tinted from field b, transparent when a.p rejects it. When a.p
        // accepts d, applyButtonBorderStyle also runs, which replaces the background and fixes the
        // height.
        button.setElevation(0.0F);
        if (buttonProperty.b() != null) {
            button.setTextColor(parseColorOrZero(buttonProperty.b()));
        }
        button.getBackground().setTint(parseColorOrZero(buttonProperty.b));
        if (!StringUtils.isNullOrEmpty(buttonProperty.d)) {
            applyButtonBorderStyle(button, buttonProperty, false);
        }
    }

    /**
     * Converts a map of consent items into list entries. Bit 1 of {@code mask} selects the id/name fields of each item
     * instead of the map keys, bit 2 reads the status from "consent" instead of {@code statusKey}.
     */
    public static ArrayList parseConsentItems(String statusKey, JSONObject object, int mask) {
        try {
            // statusField is used only in the id/name branch, so bit 2 has no effect while bit 1
            // is clear. The map-key branch reads toggleStatus in CMP flow and consent otherwise.
            boolean useMapKeys = (mask & 1) == 0;
            String statusField = (mask & 2) != 0 ? "consent" : statusKey;
            ArrayList<i> list = new ArrayList<>();
            JSONArray names = object.names();
            if (names != null) {
                int length = names.length();
                for (int index = 0; index < length; index++) {
                    // Each value must be a JSON object, or getJSONObject throws and the exception
                    // is rethrown unchecked.
                    JSONObject item = object.getJSONObject(names.get(index).toString());
                    i consentItem;
                    if (useMapKeys) {
                        String id = names.get(index).toString();
                        String name = getStringOrDefault(useCmpFlow ? "name" : "Name", "", item);
                        String toggleField = useCmpFlow ? "toggleStatus" : "consent";
                        int status = -1;
                        try {
                            status = item.getInt(toggleField);
                        } catch (Exception ignored) {
                        }
                        // Stored status maps 0 to 2, 1 to 1 and 2 to 4. Anything else maps to 3,
                        // including the -1 left by a missing or non-integer field.
                        int mappedStatus = status != 0 ? status != 1 ? status != 2 ? 3 : 4 : 1 : 2;
                        consentItem = new i(id, name, mappedStatus);
                    } else {
                        String id = getStringOrDefault("id", "-1", item);
                        String name = getStringOrDefault("name", "", item);
                        int status = -1;
                        try {
                            status = item.getInt(statusField);
                        } catch (Exception ignored) {
                        }
                        int mappedStatus = status != 0 ? status != 1 ? status != 2 ? 3 : 4 : 1 : 2;
                        consentItem = new i(id, name, mappedStatus);
                    }
                    list.add(consentItem);
                }
            }
            return list;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void applyButtonColorsByFlag(Button button, com.lansano.otpublishers.headless.UI.UIProperty.b buttonProperty,
            boolean focused) {
        // Focused colors are applied only when a.p accepts both i and j; otherwise the button
        // keeps its colors. The unfocused path always resets elevation, tint and text color. When
        // a.p accepts d, the border step then overwrites the background with the matching style.
        if (focused) {
            if (!StringUtils.isNullOrEmpty(buttonProperty.i)
                    && !StringUtils.isNullOrEmpty(buttonProperty.j)) {
                button.getBackground().setTint(parseColorOrZero(buttonProperty.i));
                button.setTextColor(parseColorOrZero(buttonProperty.j));
            }
        } else {
            button.setElevation(0.0F);
            button.getBackground().setTint(parseColorOrZero(buttonProperty.b));
            button.setTextColor(parseColorOrZero(buttonProperty.b()));
        }
        if (!StringUtils.isNullOrEmpty(buttonProperty.d)) {
            applyButtonBorderStyle(button, buttonProperty, focused);
        }
    }

    public static JSONObject parseJsonOrEmpty(String json) throws JSONException {
        // null and "" both give a new empty object. Any other text must be valid JSON, or
        // JSONException is thrown.
        if (json != null && json.length() > 0) {
            return new JSONObject(json);
        }
        return new JSONObject();
    }

    /** Applies the SDK's alignment code (2 left, 3 right, 4 center, 5 and 6 relative to the layout direction). */
    public static final void applyTextAlignment(TextView textView, String alignment) {
        // When i.U returns true for the context, the code is ignored and the alignment becomes 5
        // (TEXT_ALIGNMENT_VIEW_START).
        if (CmpPrefsHelper.isRtlEnabled(textView.getContext())) {
            textView.setTextAlignment(5);
            return;
        }
        if (alignment != null && alignment.length() != 0) {
            int layoutDirection = textView.getContext().getResources().getConfiguration().getLayoutDirection();
            // The code must be numeric, or Integer.parseInt throws; codes other than 2 to 6 leave
            // gravity unchanged. 8388611 and 8388613 are Gravity.START and Gravity.END. With
            // layout direction 1 (RTL) the two are swapped before codes 5 and 6 pick one.
            int alignmentCode = Integer.parseInt(alignment);
            int startGravity = 8388613;
            int endGravity = 8388611;
            if (layoutDirection != 1) {
                endGravity = 8388613;
                startGravity = 8388611;
            }
            if (alignmentCode != 2) {
                if (alignmentCode == 3) {
                    // Gravity 5 is RIGHT and 3 is LEFT, absolute sides that do not flip in RTL. 1
                    // is CENTER_HORIZONTAL.
                    textView.setGravity(5);
                    return;
                }
                if (alignmentCode == 4) {
                    textView.setGravity(1);
                    return;
                }
                if (alignmentCode == 5) {
                    textView.setGravity(startGravity);
                    return;
                }
                if (alignmentCode == 6) {
                    textView.setGravity(endGravity);
                }
            } else {
                textView.setGravity(3);
            }
        }
    }

    /** Returns the entries of {@code items} whose name contains {@code query}, or all items for an empty query. */
    public static final JSONObject filterByName(boolean isGroupList, String query, JSONObject otherItems, JSONObject items) {
        // An empty query, or items without names, returns items itself rather than a copy.
        // Otherwise a new object holds the matches. Each name is lowercased with Locale.ENGLISH
        // and passed with the query and true to StringsKt.z. The key is "Name" only for group
        // lists in the legacy flow. An item without that key throws JSONException, which is
        // rethrown unchecked.
        try {
            JSONObject filtered = new JSONObject();
            if (query.length() != 0) {
                JSONArray names = items.names();
                if (names != null) {
                    String nameKey = "name";
                    if (isGroupList && !useCmpFlow) {
                        nameKey = "Name";
                    }
                    int length = names.length();
                    for (int index = 0; index < length; index++) {
                        String key = names.getString(index);
                        JSONObject item = items.getJSONObject(key);
                        String name = item.getString(nameKey);
                        String lowerName = name.toLowerCase(Locale.ENGLISH);
                        if (StringsKt.contains(lowerName, query, true)) {
                            filtered.put(key, item);
                        }
                    }
                    return filtered;
                }
            }
            return items;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static int parseColorOrZero(String color) {
        // Text a.p rejects gives 0, which is fully transparent. Text it accepts must be a valid
        // color, or Color.parseColor throws IllegalArgumentException.
        if (!StringUtils.isNullOrEmpty(color)) {
            return Color.parseColor(color);
        }
        return 0;
    }

    public static void logElapsedTime(int fetchType, long endTime, long startTime) {
        // Times are in milliseconds. Example: start 1000 and end 3456 log "2.456 s" after the
        // label. Types 10, 11 and 12 pick the banner, PC and vendor labels, and any other value
        // gets the all-calls label.
        long elapsed = endTime - startTime;
        long seconds = elapsed / 1000L;
        long millis = elapsed % 1000L;
        String label;
        switch (fetchType) {
            case 10:
                label = "Time taken for Banner data fetch: ";
                break;
            case 11:
                label = "Time taken for PC data fetch: ";
                break;
            case 12:
                label = "Time taken for Vendor data fetch: ";
                break;
            default:
                label = "Time taken for OT SDK CMP all network calls: ";
                break;
        }
        // %03d pads the milliseconds, so 5 ms prints as .005. The label ends in ": " and the
        // format adds another space.
        OTLogger.d("OTCMP", 3, String.format("%s %d.%03d s", label, seconds, millis));
    }

    /** Parses a text property whose visibility follows from whether it has a text. */
    public static TextProperties parseTextPropertyWithVisibility(int uiType, JSONObject object) throws JSONException {
        // show and visibility follow the text: text a.p accepts gives VISIBLE, otherwise GONE.
        // Without a text key both stay at their defaults. Colors follow the same uiType 11 rule as
        // parseTextProperty.
        TextProperties textProperty = new TextProperties();
        if (object.has("text")) {
            String text = object.optString("text");
            textProperty.text = text;
            String show;
            if (StringUtils.isNullOrEmpty(text)) {
                show = "false";
            } else {
                show = "true";
            }
            textProperty.show = show;
            textProperty.visibility = show.equalsIgnoreCase("true") ? View.VISIBLE : View.GONE;
        }
        if (object.has("textAlign")) {
            textProperty.textAlignment = com.lansano.otpublishers.headless.Internal.Helper.g.w0(object.getString("textAlign"));
        }
        String colorDefault = object.optString("textColor");
        String colorDark = object.optString("textColorDark");
        if (uiType == 11) {
            colorDefault = StringUtils.isNullOrEmpty(colorDark) ? "" : colorDark;
        } else if (StringUtils.isNullOrEmpty(colorDefault)) {
            colorDefault = "";
        }
        textProperty.textColor = colorDefault;
        textProperty.fontProperty = parseFontProperty(object);
        return textProperty;
    }

    public static void setMigrationStatus(int status, Context context) {
        // Writes to the same profile-resolved file that getMigrationStatus reads, asynchronously
        // through apply(). The values set in this class are 2, 3 and 5.
        SharedPreferences pref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
        SharedPreferences otPref = null;
        SharedPreferences mPref = null;
        boolean multiProfileEnabled = false;
        if (useCmpFlow && PreferenceFlagHelper.getBoolean(Boolean.FALSE,
                new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
            String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
            OTLogger.d("OTCMP", 3, "activeprofileId = " + profileId);
            otPref = new DualSharedPreferences(context, pref, profileId, (byte) 0);
            multiProfileEnabled = true;
        } else if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, (useCmpFlow
                ? new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                : new PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
            String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
            mPref = new DualSharedPreferences(context, pref, profileId, (byte) 1);
            multiProfileEnabled = true;
        }
        if (useCmpFlow && multiProfileEnabled) {
            pref = otPref;
        } else if (multiProfileEnabled) {
            pref = mPref;
        }

        pref.edit().putInt("OT_CMP_MIGRATION_STATUS", status).apply();
    }

    public static String getInternalSdkGroupMap(Context context) {
        // CMP flow reads OT_CMP_INTERNAL_SDK_GROUP_MAP from the default-user file or its profile
        // instance. String.valueOf turns a null result into the text "null", so the method never
        // returns null.
        if (useCmpFlow) {
            SharedPreferences pref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
            SharedPreferences otPref = null;
            SharedPreferences mPref = null;
            boolean multiProfileEnabled = false;
            if (useCmpFlow && PreferenceFlagHelper.getBoolean(Boolean.FALSE,
                    new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
                OTLogger.d("OTCMP", 3, "activeprofileId = " + profileId);
                otPref = new DualSharedPreferences(context, pref, profileId, (byte) 0);
                multiProfileEnabled = true;
            } else if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, (useCmpFlow
                    ? new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    : new PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
                mPref = new DualSharedPreferences(context, pref, profileId, (byte) 1);
                multiProfileEnabled = true;
            }
            if (useCmpFlow && multiProfileEnabled) {
                pref = otPref;
            } else if (multiProfileEnabled) {
                pref = mPref;
            }
            return String.valueOf(pref.getString("OT_CMP_INTERNAL_SDK_GROUP_MAP", ""));
        }
        // The legacy path starts from the OTT_DEFAULT_USER file and reads
        // OTT_INTERNAL_SDK_GROUP_MAP. The resolution block is the usual one, applied to this
        // legacy file.
        SharedPreferences pref = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
        OTLogger.d("OTCMP", 6, "OTT_DEFAULT_USER called with cmp flow, check the flow");
        SharedPreferences otPref = null;
        SharedPreferences mPref = null;
        boolean multiProfileEnabled = false;
        if (useCmpFlow && PreferenceFlagHelper.getBoolean(Boolean.FALSE,
                new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
            String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
            OTLogger.d("OTCMP", 3, "activeprofileId = " + profileId);
            otPref = new DualSharedPreferences(context, pref, profileId, (byte) 0);
            multiProfileEnabled = true;
        } else if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, (useCmpFlow
                ? new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                : new PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
            String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
            mPref = new DualSharedPreferences(context, pref, profileId, (byte) 1);
            multiProfileEnabled = true;
        }
        if (useCmpFlow && multiProfileEnabled) {
            pref = otPref;
        } else if (multiProfileEnabled) {
            pref = mPref;
        }
        return String.valueOf(pref.getString("OTT_INTERNAL_SDK_GROUP_MAP", ""));
    }

    /** Loads the image from {@code imageUrl}, or the logo from {@code fallbackUrl} when no image url is set. */
    public static final void loadImageWithFallback(int placeholder, ImageView imageView, String imageUrl, String fallbackUrl,
            String altText) {
        // The extensions.b listener gets the placeholder, the view, the alt text and both URLs
        // before any load starts. With an imageUrl the request is built as in loadLogoImage but
        // without a try, so exceptions reach the caller. Without one, loadLogoImage loads
        // fallbackUrl with the alt text.
        com.lansano.otpublishers.headless.UI.extensions.b imageLoadListener = new com.lansano.otpublishers.headless.UI.extensions.b(placeholder,
                imageView, altText, imageUrl, fallbackUrl);
        if (imageUrl != null && imageUrl.length() != 0) {
            RequestManager requestManager = Glide.with(imageView);
            RequestBuilder<Drawable> builder = requestManager.load(imageUrl);
            RequestBuilder<Drawable> request = builder.fitCenter()
                    .apply(new RequestOptions().set(HttpGlideUrlLoader.TIMEOUT, 10000));
            request.listener(imageLoadListener);
            request.into(imageView);
            return;
        }
        loadLogoImage(imageView, fallbackUrl, altText);
    }

    public static final void applyTextSize(TextView textView, String textSize) {
        // The size is parsed as a float and applied in sp. Non-numeric text throws
        // NumberFormatException, and null or empty keeps the current size.
        if (textSize != null && textSize.length() != 0) {
            textView.setTextSize(Float.parseFloat(textSize));
        }
    }

    public static void appendWithSeparator(TextProperties textProperty, StringBuilder builder, String separator) {
        // Appends toString() and then the separator, so a joined result always ends with a
        // trailing separator.
        builder.append(textProperty.toString());
        builder.append(separator);
    }

    public static boolean isOfflineDataLoadEnabled(Context context) {
        // Reads OT_CMP_OFFLINE_DATA_FLAG, the key that setOfflineDataFlag writes. Unset means
        // false.
        SharedPreferences pref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
        SharedPreferences otPref = null;
        SharedPreferences mPref = null;
        boolean multiProfileEnabled = false;
        if (useCmpFlow && PreferenceFlagHelper.getBoolean(Boolean.FALSE,
                new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
            String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
            OTLogger.d("OTCMP", 3, "activeprofileId = " + profileId);
            otPref = new DualSharedPreferences(context, pref, profileId, (byte) 0);
            multiProfileEnabled = true;
        } else if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, (useCmpFlow
                ? new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                : new PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
            String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
            mPref = new DualSharedPreferences(context, pref, profileId, (byte) 1);
            multiProfileEnabled = true;
        }
        if (useCmpFlow && multiProfileEnabled) {
            pref = otPref;
        } else if (multiProfileEnabled) {
            pref = mPref;
        }

        return pref.getBoolean("OT_CMP_OFFLINE_DATA_FLAG", false);
    }

    public static void showNoDataDialog(Context context, PreferenceCenterFragment fragment) {
        // Builds a dialog with a fixed title and message and one Dismiss button whose listener is
        // cmp.b built from the fragment. The dialog is created and shown at once, so context must
        // be able to host a dialog, such as an activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("No Data Found");
        builder.setMessage("Unable to render UI as data was not fetched successfully. Please try after some time.");
        DismissClickListener dismissListener = new DismissClickListener(fragment);
        builder.setPositiveButton("Dismiss", dismissListener);
        builder.create().show();
    }

    /** Returns {@code false} only when no PC data fetch is required and stored PC data is present. */
    public static boolean isPcDataComplete(Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
            SharedPreferences otPref = null;
            SharedPreferences mPref = null;
            boolean multiProfileEnabled = false;
            if (useCmpFlow && PreferenceFlagHelper.getBoolean(Boolean.FALSE,
                    new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
                OTLogger.d("OTCMP", 3, "activeprofileId = " + profileId);
                otPref = new DualSharedPreferences(context, pref, profileId, (byte) 0);
                multiProfileEnabled = true;
            } else if (PreferenceFlagHelper.getBoolean(Boolean.FALSE, (useCmpFlow
                    ? new PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    : new PreferenceStore(context, "OTT_DEFAULT_USER", 0)).getPreferences(), "OT_ENABLE_MULTI_PROFILE")) {
                String profileId = pref.getString("OT_ACTIVE_PROFILE_ID", "");
                mPref = new DualSharedPreferences(context, pref, profileId, (byte) 1);
                multiProfileEnabled = true;
            }
            if (useCmpFlow && multiProfileEnabled) {
                pref = otPref;
            } else if (multiProfileEnabled) {
                pref = mPref;
            }

            // OT_CMP_PC_DATA_FETCH_REQUIRED defaults to true, so when it is unset the method
            // returns true without reading anything else.
            if (!pref.getBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", true)) {
                JSONObject ccpaConsentStatusMap = new JSONObject();
                JSONObject ccpaLISatusMap = new JSONObject();

                SharedPreferences sharedPref = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
                SharedPreferences ot = null;
                SharedPreferences preferences = null;
                boolean multiProfileEnabledPreferenceCenter = false;

                // A second resolution runs with i.L and i.d instead of the usual checks, and the
                // consent and LI maps are parsed. Malformed stored JSON there throws and is
                // rethrown unchecked.
                if (useCmpFlow && ActiveProfileHelper.isMultiProfileEnabled(context)) {
                    String profileId = sharedPref.getString("OT_ACTIVE_PROFILE_ID", "");
                    preferences = ActiveProfileHelper.createProfilePreferences("activeprofileId = ", profileId, context, sharedPref, profileId);
                    multiProfileEnabledPreferenceCenter = true;
                } else if (ActiveProfileHelper.isMultiProfileEnabled(context)) {
                    String profileId = sharedPref.getString("OT_ACTIVE_PROFILE_ID", "");
                    ot = new DualSharedPreferences(context, sharedPref, profileId, (byte) 1);
                    multiProfileEnabledPreferenceCenter = true;
                }

                if (useCmpFlow && multiProfileEnabledPreferenceCenter) {
                    sharedPref = preferences;
                } else if (multiProfileEnabledPreferenceCenter) {
                    sharedPref = ot;
                }

                String consentStatusMap = ConsentPrefsReader.getString(sharedPref, "OT_CMP_CONSENT_STATUS_MAP", null, sharedPref);
                String liStatusMap = sharedPref.getString("OT_CMP_LI_STATUS_MAP", null);

                if (consentStatusMap != null && consentStatusMap.length() != 0) {
                    ccpaConsentStatusMap = new JSONObject(consentStatusMap);
                }
                if (liStatusMap != null && liStatusMap.length() != 0) {
                    ccpaLISatusMap = new JSONObject(liStatusMap);
                }

                String pcData = sharedPref.getString("OT_CMP_PC_DATA", "");
                JSONObject preferenceCenterJsonData = pcData != null && pcData.length() != 0 ? new JSONObject(pcData) : new JSONObject();

                // Returns false when g.u0 returns false for the stored PC data. An empty store is
                // parsed into a new empty object before the check.
                if (!com.lansano.otpublishers.headless.Internal.Helper.g.u0(preferenceCenterJsonData)) {
                    return false;
                }
            }
            return true;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so checked exceptions pass the
        // compiler undeclared. The method never returns normally; callers write throw rethrow(t)
        // so the compiler sees that path end.
        throw (T) thrown;
    }
}
