/*
 * Handles clicks for track menus and consent toggles, with the behaviour picked by caseId and the
 * four Object fields cast to different types in each case. Cases 0 and 1 pin the clicked track as
 * the override for its type on a media3 or ExoPlayer player, report the track name and close the
 * settings window. Case 3 adds or removes a purpose id in the adapter's selection map. Case 2 and
 * the default case copy a toggle's checked state into consent for nested groups and for the SDKs
 * mapped to a group id, after touching three preference stores in the same order each time.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;

import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;

import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Click listener shared by several views; caseId selects which behaviour runs.
public final class SettingsClickHandler implements View.OnClickListener {
   /**
    * Values 0 to 3 each have their own case; every other value runs the default branch.
    */
   public final byte caseId;
   /**
    * host, primary, secondary and extra are cast per case: for 0 and 1 they are adapter, player,
    * track group and track; for 2 adapter, group JSON, view holder and group id; for 3 adapter,
    * view holder, purpose id and purpose value; in the default case purpose JSON, adapter, view
    * holder and group id. Objects of other types make the cast throw ClassCastException when the
    * click arrives.
    */
   public final Object host;
   public final Object primary;
   public final Object secondary;
   public final Object extra;

   /**
    * caseId comes last and is stored without any range check.
    */
   public SettingsClickHandler(Object host, Object primary, Object secondary, Object extra, byte caseId) {
      this.caseId = caseId;
      this.host = host;
      this.primary = primary;
      this.secondary = secondary;
      this.extra = extra;
   }

   @Override
   public final void onClick(View view) {
      byte caseId = this.caseId;

      switch (caseId) {
         case 0: {
            TrackSelectionAdapter adapter = (TrackSelectionAdapter) host;
            Player player = (Player) primary;
            TrackGroup group = (TrackGroup) secondary;
            TrackInfo track = (TrackInfo) extra;
            // When command 29 is not reported available the click does nothing at all, and the
            // settings window stays open.
            if (player.isCommandAvailable(29)) {
               TrackSelectionParameters currentParams = player.getTrackSelectionParameters();
               int trackType = track.group.getType();
               // The override names one track index inside this group; setOverrideForType replaces
               // any override already set for the same track type, so picking a second track of
               // that type swaps the first one out, and the type is re-enabled if it had been
               // disabled.
               TrackSelectionOverride trackSelectionOverride = new TrackSelectionOverride(group, ListFactory.of(Integer.valueOf(track.trackIndex)));
               TrackSelectionParameters selectionParams = currentParams.buildUpon()
                  .setOverrideForType(trackSelectionOverride)
                  .setTrackTypeDisabled(trackType, false).build();
               // The parameters object is immutable, so the rebuilt copy has to be set back on the
               // player before anything changes.
               player.setTrackSelectionParameters(selectionParams);
               adapter.onTrackSelected(track.trackName);
               adapter.owner.settingsWindow.dismiss();
            }

            return;
         }
         // Same steps as case 0 on the ExoPlayer types, except that no command availability is
         // checked, so the parameters are always rewritten.
         case 1: {
            com.google.android.exoplayer2.ui.l adapter = (com.google.android.exoplayer2.ui.l) host;
            com.google.android.exoplayer2.Player player = (com.google.android.exoplayer2.Player) primary;
            com.google.android.exoplayer2.source.TrackGroup group = (com.google.android.exoplayer2.source.TrackGroup) secondary;
            ExoTrackInfo track = (ExoTrackInfo) extra;
            com.google.android.exoplayer2.trackselection.TrackSelectionParameters params = player.getTrackSelectionParameters();
            int trackType = track.group.getType();
            com.google.android.exoplayer2.trackselection.TrackSelectionOverride trackOverride = new com.google.android.exoplayer2.trackselection.TrackSelectionOverride(
               group, ListFactory.of(Integer.valueOf(track.trackIndex)));
            params = params.buildUpon().setOverrideForType(trackOverride).setTrackTypeDisabled(trackType, false).build();
            player.setTrackSelectionParameters(params);
            adapter.c(track.trackName);
            adapter.j.settingsWindow.dismiss();
            return;
         }
         // The checked state is applied first to each subgroup flagged HasConsentOptOut, as
         // purpose consent plus SDK consent, and then to the SDKs of the group named by groupId;
         // the group's own purpose consent is not set here.
         case 2: {
            com.lansano.otpublishers.headless.UI.adapter.l adapter = (com.lansano.otpublishers.headless.UI.adapter.l) host;
            JSONObject group = (JSONObject) primary;
            CompoundButton toggle = ((com.lansano.otpublishers.headless.UI.adapter.k) secondary).e;
            String groupId = (String) extra;
            // Both the SDK instance and the context come from the adapter at click time rather
            // than from the constructor.
            OTPublishersHeadlessSDK sdkInstance = adapter.k_2;
            Context context = adapter.m;

            try {
               // Without a SubGroups array the loop is skipped entirely, yet the parent step after
               // it still runs.
               if (group.has("SubGroups")) {
                  JSONArray subGroups = group.getJSONArray("SubGroups");
                  boolean consentStatus = toggle.isChecked();

                  for (int i = 0; i < subGroups.length(); i++) {
                     JSONObject subGroup = subGroups.getJSONObject(i);
                     String subGrpId = subGroup.getString("CustomGroupId");
                     // optBoolean defaults to false, so subgroups without the key, or with it set
                     // to false, get no update of any kind.
                     if (subGroup.optBoolean("HasConsentOptOut", false)) {
                        new JSONObject();
                        // Three stores are visited in order: the default-user file twice, then the
                        // CMP default-user file; each takes the i.d path when j.a_4 is set and
                        // i.L(context) is true, the other path when only i.L is true, and does
                        // nothing more when i.L is false. A missing OT_ACTIVE_PROFILE_ID is read
                        // as an empty string.
                        SharedPreferences defaultUserPrefs = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
                        OTLogger.g("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow");
                        if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4
                              && com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)) {
                           String profileId = defaultUserPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                           com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.d(context, profileId, defaultUserPrefs, profileId);
                        } else if (com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)) {
                           SharedPreferences profilePrefs = com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.c(context,
                                 defaultUserPrefs.getString("OT_ACTIVE_PROFILE_ID", ""),
                                 new StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_"));
                           defaultUserPrefs.edit();
                           profilePrefs.edit();
                        }

                        boolean cmpFlow = com.lansano.otpublishers.headless.UI.DataModels.j.a_4;
                        SharedPreferences userPrefs = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
                        OTLogger.g("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow");
                        if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4
                              && com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)) {
                           String profileId = userPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                           com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.d(context, profileId, userPrefs, profileId);
                        } else if (com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)) {
                           String profileId = userPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                           new com.lansano.otpublishers.headless.Internal.Preferences.a(context, userPrefs, profileId, (byte) 1);
                        }

                        SharedPreferences cmpUserPrefs = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
                        if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4
                              && com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)) {
                           String profileId = cmpUserPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                           com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.d(context, profileId, cmpUserPrefs, profileId);
                        } else if (com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)) {
                           String profileId = cmpUserPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                           new com.lansano.otpublishers.headless.Internal.Preferences.a(context, cmpUserPrefs, profileId, (byte) 1);
                        }

                        // The text is parsed as a JSON object keyed by group id whose values must
                        // parse as arrays; for example {"G1":["s1","s2"]} with subGrpId G1 gives
                        // two SDK updates, one for s1 and one for s2.
                        String sdkGroupMap = com.lansano.otpublishers.headless.UI.DataModels.j.w0(context);
                        JSONArray sdkArray = new JSONArray();
                        // When a.p is true for the text, the id is absent or parsing fails,
                        // sdkArray stays empty and no SDK is touched.
                        if (!com.lansano.otpublishers.headless.Internal.a.p(sdkGroupMap)) {
                           try {
                              JSONObject groupMap = new JSONObject(sdkGroupMap);
                              if (groupMap.has(subGrpId)) {
                                 String sdkList = groupMap.get(subGrpId).toString();
                                 sdkArray = new JSONArray(sdkList);
                              }
                           } catch (JSONException e) {
                              com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.G(e,
                                    new StringBuilder("Error while fetching Sdks by group : "), "SdkListHelper", 6);
                           }
                        }

                        for (int index = 0; index < sdkArray.length(); index++) {
                           // Entries are turned into ids with toString, so numbers in the array
                           // work as well as strings.
                           sdkInstance.updateSDKConsentStatus(sdkArray.get(index).toString(), consentStatus);
                        }

                        // Purpose consent for the subgroup is set after its SDKs, using the state
                        // read before the loop, so every subgroup gets the same value.
                        sdkInstance.updatePurposeConsent(subGrpId, consentStatus);
                     }
                  }
               }

               // The parent step reads the toggle again and repeats the store sequence once; here
               // only the SDKs mapped to groupId change, and no updatePurposeConsent call is made
               // for the parent.
               boolean consentStatus = toggle.isChecked();
               new JSONObject();
               SharedPreferences defaultUserPrefs = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
               OTLogger.g("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow");
               if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4
                     && com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)) {
                  String profileId = defaultUserPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                  com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.d(context, profileId, defaultUserPrefs, profileId);
               } else if (com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)) {
                  SharedPreferences profilePrefs = com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.c(context,
                        defaultUserPrefs.getString("OT_ACTIVE_PROFILE_ID", ""),
                        new StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_"));
                  defaultUserPrefs.edit();
                  profilePrefs.edit();
               }

               boolean cmpFlow = com.lansano.otpublishers.headless.UI.DataModels.j.a_4;
               SharedPreferences userPrefs = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
               OTLogger.g("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow");
               if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4
                     && com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)) {
                  String profileId = userPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                  com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.d(context, profileId, userPrefs, profileId);
               } else if (com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)) {
                  String profileId = userPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                  new com.lansano.otpublishers.headless.Internal.Preferences.a(context, userPrefs, profileId, (byte) 1);
               }

               SharedPreferences cmpUserPrefs = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
               if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4
                     && com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)) {
                  String profileId = cmpUserPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                  com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.d(context, profileId, cmpUserPrefs, profileId);
               } else if (com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)) {
                  String profileId = cmpUserPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                  new com.lansano.otpublishers.headless.Internal.Preferences.a(context, cmpUserPrefs, profileId, (byte) 1);
               }

               String sdkGroupMap = com.lansano.otpublishers.headless.UI.DataModels.j.w0(context);
               JSONArray sdkArray = new JSONArray();
               if (!com.lansano.otpublishers.headless.Internal.a.p(sdkGroupMap)) {
                  try {
                     JSONObject groupMap = new JSONObject(sdkGroupMap);
                     // Keys on groupId from the extra field, not on a CustomGroupId from the JSON.
                     if (groupMap.has(groupId)) {
                        String sdkList = groupMap.get(groupId).toString();
                        sdkArray = new JSONArray(sdkList);
                     }
                  } catch (JSONException e) {
                     com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.G(e,
                           new StringBuilder("Error while fetching Sdks by group : "), "SdkListHelper", 6);
                  }
               }

               for (int index = 0; index < sdkArray.length(); index++) {
                  sdkInstance.updateSDKConsentStatus(sdkArray.get(index).toString(), consentStatus);
               }

               return;
            } catch (JSONException e) {
               com.appsflyer.internal.k.j("error in setting subgroup consent parent ", e, "OneTrust", 6);
               return;
            }
         }
         // Keeps the adapter's map of selected purpose ids to values in step with the toggle and
         // hands the same map to the fragment.
         case 3: {
            com.lansano.otpublishers.headless.UI.adapter.n adapter = (com.lansano.otpublishers.headless.UI.adapter.n) host;
            com.lansano.otpublishers.headless.UI.adapter.m holder = (com.lansano.otpublishers.headless.UI.adapter.m) primary;
            String purposeId = (String) secondary;
            String purposeValue = (String) extra;
            com.lansano.otpublishers.headless.UI.fragment.m fragment = adapter.j_2;
            CompoundButton toggle = holder.c;
            boolean checked = toggle.isChecked();
            com.lansano.otpublishers.headless.UI.UIProperty.a toggleProperty = adapter.n;
            // The toggle is recoloured only when toggleProperty exists and a.p is false for both
            // colour strings; Color.parseColor throws IllegalArgumentException on text it cannot
            // parse, which would end the click before the map is updated.
            if (toggleProperty != null && !com.lansano.otpublishers.headless.Internal.a.p(toggleProperty.h)
                  && !com.lansano.otpublishers.headless.Internal.a.p((String) toggleProperty.s.e_2)) {
               com.lansano.otpublishers.headless.Internal.Helper.g.W(toggle, Color.parseColor(toggleProperty.h),
                     Color.parseColor((String) toggleProperty.s.e_2));
            }

            HashMap selected = adapter.m;
            String message;
            if (checked) {
               // A purpose already in the map returns early, so its stored value is not
               // overwritten and nothing is logged.
               if (selected.containsKey(purposeId)) {
                  return;
               }

               adapter.m.put(purposeId, purposeValue);
               // fragment.l gets the same map object, so later edits through adapter.m show up
               // there too.
               fragment.l = adapter.m;
               message = "Purposes Added : ";
            } else {
               // Removing an id that is not present leaves the map unchanged, but the removal is
               // still logged below.
               selected.remove(purposeId);
               fragment.l = adapter.m;
               message = "Purposes Removed : ";
            }

            com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.A(message, purposeId, "OneTrust", 4);
            return;
         }
         // Reached by any caseId other than 0 to 3; here host holds the purpose JSON and primary
         // the adapter, the reverse of the other consent case.
         default: {
            JSONObject purpose = (JSONObject) host;
            com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.h adapter = (com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.h) primary;
            com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.g holder = (com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.g) secondary;
            String groupId = (String) extra;
            Context contextHolder = adapter.i;
            OTPublishersHeadlessSDK sdkContainer = adapter.j_2;
            CompoundButton toggle = holder.e;

            try {
               // Children consent goes through OtConsentStore.updateGroupConsent with the checked
               // state, and only when the adapter holds an SDK instance; a purpose without
               // children goes straight to the store sequence.
               if (purpose.has("children")) {
                  JSONArray childArray = purpose.getJSONArray("children");
                  boolean checked = toggle.isChecked();
                  if (sdkContainer != null) {
                     OtConsentStore otConsentStore = new OtConsentStore(contextHolder);
                     otConsentStore.updateGroupConsent(childArray, checked, false, sdkContainer);
                  }
               }

               // From here the steps match case 2's parent step, with contextHolder and
               // sdkContainer in place of context and sdkInstance.
               boolean consentStatus = toggle.isChecked();
               new JSONObject();
               SharedPreferences defaultUserPrefs = contextHolder.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
               OTLogger.g("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow");
               if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4
                     && com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(contextHolder)) {
                  String profileId = defaultUserPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                  com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.d(contextHolder, profileId, defaultUserPrefs, profileId);
               } else if (com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(contextHolder)) {
                  SharedPreferences profilePrefs = com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.c(contextHolder,
                        defaultUserPrefs.getString("OT_ACTIVE_PROFILE_ID", ""),
                        new StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_"));
                  defaultUserPrefs.edit();
                  profilePrefs.edit();
               }

               boolean cmpFlow = com.lansano.otpublishers.headless.UI.DataModels.j.a_4;
               SharedPreferences userPrefs = contextHolder.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
               OTLogger.g("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow");
               if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4
                     && com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(contextHolder)) {
                  String profileId = userPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                  com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.d(contextHolder, profileId, userPrefs, profileId);
               } else if (com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(contextHolder)) {
                  String profileId = userPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                  new com.lansano.otpublishers.headless.Internal.Preferences.a(contextHolder, userPrefs, profileId, (byte) 1);
               }

               SharedPreferences cmpUserPrefs = contextHolder.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
               if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4
                     && com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(contextHolder)) {
                  String profileId = cmpUserPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                  com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.d(contextHolder, profileId, cmpUserPrefs, profileId);
               } else if (com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(contextHolder)) {
                  String profileId = cmpUserPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                  new com.lansano.otpublishers.headless.Internal.Preferences.a(contextHolder, cmpUserPrefs, profileId, (byte) 1);
               }

               String sdkGroupMap = com.lansano.otpublishers.headless.UI.DataModels.j.w0(contextHolder);
               JSONArray sdkArray = new JSONArray();
               if (!com.lansano.otpublishers.headless.Internal.a.p(sdkGroupMap)) {
                  try {
                     JSONObject groupMap = new JSONObject(sdkGroupMap);
                     if (groupMap.has(groupId)) {
                        String sdkList = groupMap.get(groupId).toString();
                        sdkArray = new JSONArray(sdkList);
                     }
                  } catch (JSONException e) {
                     com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.G(e,
                           new StringBuilder("Error while fetching Sdks by group : "), "SdkListHelper", 6);
                  }
               }

               // The length is read once, since the loop never changes sdkArray.
               int length = sdkArray.length();
               for (int index = 0; sdkContainer != null && index < length; index++) {
                  sdkContainer.updateSDKConsentStatus(sdkArray.get(index).toString(), consentStatus);
               }

               return;
            } catch (JSONException e) {
               com.appsflyer.internal.k.j("error in setting subgroup consent parent ", e, "OneTrust", 6);
               return;
            }
         }
      }
   }
}
