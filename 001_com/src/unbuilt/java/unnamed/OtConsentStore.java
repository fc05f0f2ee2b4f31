/*
 * Keeps consent status maps for groups, legitimate interests and sdks as JSON objects. The Context
 * constructor loads them from shared preferences, and applyConsentStatus writes them back. Callers
 * stage choices with updateSdkConsentStatus or updateGroupConsent. applyConsentStatus then merges
 * the staged input maps, or one blanket status, into the saved maps, persists them and hands the
 * keys whose value changed to b0 and F. The same ten untyped fields are also reused, with other
 * types, by an event builder (putAutoMetadata, build) and by a component registry that the
 * no-argument constructor fills. Each method casts the fields to the types of its own role, so
 * calling it on an instance built for another role ends in a ClassCastException or a null field.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the consent status maps and saves them to shared preferences.
 * The same fields also back the event builder and the component registrations further below.
 */

public final class OtConsentStore {
    /**
     * In the consent role every field holds a JSONObject except context, which holds the Context,
     * and prefs, which holds the SharedPreferences written on apply. applyConsentStatus reads
     * groupStatusInput, legIntInput and sdkStatusInput as staged boolean choices, while
     * consentStatusMap, legIntStatusMap and sdkIds hold the saved values.
     */
    public Object groupStatusInput, legIntInput, consentStatusMap, legIntStatusMap, alwaysActiveSdks, sdkStatusInput, sdkIds, alwaysActiveGroups, context, prefs;

    /**
     * Loads the saved consent maps from the active profile's preferences.
     */
    public OtConsentStore(Context context) {
        // Every map starts as an empty JSONObject, so the loads below replace only those whose
        // saved string is non-empty; a missing or empty preference leaves an empty map rather than
        // null.
        try {
            this.groupStatusInput = new JSONObject();
            this.legIntInput = new JSONObject();
            this.consentStatusMap = new JSONObject();
            this.legIntStatusMap = new JSONObject();
            this.alwaysActiveSdks = new JSONObject();
            this.sdkStatusInput = new JSONObject();
            this.sdkIds = new JSONObject();
            this.alwaysActiveGroups = new JSONObject();
            this.groupStatusInput = new JSONObject();
            this.legIntInput = new JSONObject();

            this.context = context;
            // These default user preferences become prefs unless i.L(context) returns true. In
            // that case they are swapped for the object returned by i.d when j.a_4 is set, or for
            // a new Preferences.a wrapper otherwise, and both are given the stored
            // OT_ACTIVE_PROFILE_ID, which is an empty string if none is stored.
            SharedPreferences defaultPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);

            SharedPreferences sharedPreferences = null;
            boolean usePreviousProfile = false;
            SharedPreferences previousSharedPreferences = null;

            if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4 && com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)) {
                String defaultProfileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                previousSharedPreferences = com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.d(context, defaultProfileId, defaultPreferences, defaultProfileId);
                usePreviousProfile = true;
            } else if (com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)){
                String defaultProfileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                sharedPreferences = new com.lansano.otpublishers.headless.Internal.Preferences.a(context, defaultPreferences, defaultProfileId, (byte) 1);
                usePreviousProfile = true;
            }

            // Each branch picks the object built above: with j.a_4 set it takes the i.d result
            // held in previousSharedPreferences, otherwise the wrapper held in sharedPreferences.
            // When i.L was false, usePreviousProfile stays false and the plain default preferences
            // are kept.
            if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4 && usePreviousProfile) {
                defaultPreferences = previousSharedPreferences;
            } else if (usePreviousProfile) {
                defaultPreferences = sharedPreferences;
            }

            // prefs is the only target that applyConsentStatus later writes the maps to.
            this.prefs = defaultPreferences;
            // A second lookup repeats the same selection with the roles of the two holder
            // variables swapped, so sharedPrefs ends as the same kind of object as prefs, and the
            // saved maps are read from it.
            SharedPreferences sharedPrefs = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0);
            boolean usePreviousSharedPrefs = false;

            if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4 && com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)) {
                String activeProfileId = sharedPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                sharedPreferences = com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.d(context, activeProfileId, sharedPrefs, activeProfileId);
                usePreviousSharedPrefs = true;
            } else if (com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(context)){
                String activeProfileId = sharedPrefs.getString("OT_ACTIVE_PROFILE_ID", "");
                previousSharedPreferences = new com.lansano.otpublishers.headless.Internal.Preferences.a(context, sharedPrefs, activeProfileId, (byte) 1);
                usePreviousSharedPrefs = true;
            }

            if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4 && usePreviousSharedPrefs) {
                sharedPrefs = sharedPreferences;
            } else if (usePreviousSharedPrefs) {
                sharedPrefs = previousSharedPreferences;
            }
            // load saved
            String consentMapJsonString = sharedPrefs.getString("OT_CMP_CONSENT_STATUS_MAP", "");
            // A map is replaced only when its saved string is non-empty. A malformed string makes
            // the JSONObject constructor throw JSONException, which sneakyThrow passes out of the
            // constructor unchecked.
            if (consentMapJsonString != null && consentMapJsonString.length() != 0) {
                this.consentStatusMap = new JSONObject(consentMapJsonString);
            }

            String legIntMapJsonString = sharedPrefs.getString("OT_CMP_LI_STATUS_MAP", "");
            if (legIntMapJsonString != null && legIntMapJsonString.length() != 0) {
                this.legIntStatusMap = new JSONObject(legIntMapJsonString);
            }

            String sdkIdsJsonString = sharedPrefs.getString("OT_CMP_SDK_IDS", "");
            if (sdkIdsJsonString != null && sdkIdsJsonString.length() != 0) {
                this.sdkIds = new JSONObject(sdkIdsJsonString);
            }

            String alwaysActiveGroupsString = sharedPrefs.getString("OT_CMP_ALWAYS_ACTIVE_GROUPS", "");
            if (alwaysActiveGroupsString != null && alwaysActiveGroupsString.length() != 0) {
                this.alwaysActiveGroups = new JSONObject(alwaysActiveGroupsString);
            }

            String alwaysActiveSdksString = sharedPrefs.getString("OT_CMP_ALWAYS_ACTIVE_SDKS", "");
            if (alwaysActiveSdksString != null && alwaysActiveSdksString.length() != 0) {
                this.alwaysActiveSdks = new JSONObject(alwaysActiveSdksString);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Merges either one blanket status or the staged inputs into the saved maps, persists three of
     * them and reports the keys whose value changed. Example with processTypeCmp true: saved
     * consentStatusMap {"g1":0,"g2":1} and groupStatusInput {"g1":true,"g3":false} give saved
     * {"g1":1,"g2":1,"g3":0} and changedObjectsGroup {"g1":1}. g3 was not saved before, so it is
     * stored but not reported.
     */
    public void applyConsentStatus(int consentStatus, boolean processTypeCmp) {
        try {
            JSONObject sdkStatusMap = (JSONObject) sdkStatusInput;
            JSONObject legIntStatusMapInput = (JSONObject) legIntInput;
            JSONObject groupInputMap = (JSONObject) groupStatusInput;
            JSONObject savedLegIntStatusMap = (JSONObject) legIntStatusMap;
            JSONObject savedSDKs = (JSONObject) sdkIds;
            JSONObject savedGroupsStatusMap = (JSONObject) consentStatusMap;
            JSONObject changedObjectsGroup = new JSONObject();
            JSONObject changedObjectsSdks = new JSONObject();

            // In blanket mode consentStatus is written to every key already in the saved maps, and
            // no key is added. Only group and sdk keys whose old int differs are reported, and
            // legitimate interest changes are never reported in either mode.
            if (!processTypeCmp) {
                // enable/disable all groups
                Iterator<String> iterator = savedGroupsStatusMap.keys();
                while (iterator.hasNext()) {
                    String k = iterator.next();

                    // compare and put if present
                    if (savedGroupsStatusMap.has(k)
                            && savedGroupsStatusMap.getInt(k) != consentStatus) {
                        changedObjectsGroup.put(k, consentStatus);
                    }

                    // update with new consent status
                    savedGroupsStatusMap.put(k, consentStatus);
                }

                // enable/disable all legit interests
                Iterator<String> iterator1 = savedLegIntStatusMap.keys();
                while (iterator1.hasNext()) {
                    String k = iterator1.next();

                    // update with new consent status
                    savedLegIntStatusMap.put(k, consentStatus);
                }

                // enable/disable all sdks
                Iterator<String> iterator2 = savedSDKs.keys();
                while (iterator2.hasNext()) {
                    String k = iterator2.next();

                    // compare and put if present
                    if (savedSDKs.has(k)
                            && savedSDKs.getInt(k) != consentStatus) {
                        changedObjectsSdks.put(k, consentStatus);
                    }

                    // update with new consent status
                    savedSDKs.put(k, consentStatus);
                }
            } else {
                // enable/disable by groups and sdks toggles
                Iterator<String> iterator = groupInputMap.keys();
                while (iterator.hasNext()) {
                    String k = iterator.next();

                    // Staged values are read with optBoolean, so true becomes 1, and false, a
                    // missing value or anything optBoolean does not read as true becomes 0.
                    int newValue = groupInputMap.optBoolean(k, false)? 1: 0;

                    // compare and put if present
                    if (savedGroupsStatusMap.has(k)
                            && savedGroupsStatusMap.getInt(k) != newValue) {
                        changedObjectsGroup.put(k, newValue);
                    }

                    // update with new consent status
                    savedGroupsStatusMap.put(k, newValue);
                }

                // enable/disable all legit interests
                Iterator<String> iterator1 = legIntStatusMapInput.keys();
                while (iterator1.hasNext()) {
                    String k = iterator1.next();
                    // Legitimate interest keys are copied into the saved map with no change
                    // tracking, the same as in blanket mode.
                    int newValue = legIntStatusMapInput.optBoolean(k, false)? 1: 0;
                    // update new status in saved list
                    savedLegIntStatusMap.put(k, newValue);
                }

                // enable/disable all sdks
                Iterator<String> iterator2 = sdkStatusMap.keys();
                while (iterator2.hasNext()) {
                    String k = iterator2.next();
                    // Entries staged through updateSdkConsentStatus were already in sdkIds when
                    // staged, so that path does not add new sdk ids here.
                    int newValue = sdkStatusMap.optBoolean(k, false)? 1: 0;

                    // compare and put if present
                    if (savedSDKs.has(k)
                            && savedSDKs.getInt(k) != newValue) {
                        changedObjectsSdks.put(k, newValue);
                    }

                    // update with new consent status
                    savedSDKs.put(k, newValue);
                }
            }

            SharedPreferences.Editor editor;

            // Without prefs nothing is persisted. The in-memory maps are already updated, though,
            // and the change maps are still passed on below.
            if (this.prefs != null) {
                editor = ((SharedPreferences)this.prefs).edit();
            } else  {
                editor = null;
            }

            if (editor != null) {
                // save consent status map
                editor.putString("OT_CMP_CONSENT_STATUS_MAP", savedGroupsStatusMap.toString());
                // save leg int status map
                editor.putString("OT_CMP_LI_STATUS_MAP", savedLegIntStatusMap.toString());
                // save sdk status map
                editor.putString("OT_CMP_SDK_IDS", savedSDKs.toString());
                // reflect changes in shared pref

                editor.apply();
            }
            // pass the changed groups and sdks on
            com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.f changeHandler =
                    new com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.f((Context) context, (byte) 5, false);
            // The change maps are built fresh on every call, so a call that changes nothing passes
            // two empty objects to b0 and F. These calls run after apply, which only queues the
            // write to disk.
            changeHandler.b0(changedObjectsGroup);
            changeHandler.F(changedObjectsSdks);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Records the consent status for a single sdk, unless the sdk is unknown or always active.
     *
     * @param sdkId sdk id
     * @param status consent status value
     */
    public void updateSdkConsentStatus(String sdkId, boolean status) {
        // Only stages the choice in sdkStatusInput; nothing is saved until applyConsentStatus runs
        // with processTypeCmp true.
        try {
            JSONObject sdkToBeUpdated = (JSONObject) sdkStatusInput;
            // Ids missing from sdkIds or present in alwaysActiveSdks are ignored without any
            // message, so an always-active sdk cannot be staged here at all.
            if (((JSONObject) sdkIds).has(sdkId) && !((JSONObject) alwaysActiveSdks).has(sdkId)) {
                sdkToBeUpdated.put(sdkId, status);
                OTLogger.d("OTCMP", 3, "updateSDKConsentStatus: " + status + " for " + sdkId + " , " + sdkToBeUpdated);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * For the given groups array, will update it's sdk & purpose consent status,
     * or the legitimate interest status when isLegIntType is set
     *
     * @param grJSONArray  groups jsonarray
     * @param isEnabled    sdk & purpose consent value
     * @param isLegIntType is leg-int preference
     * @param OT           sdk instance
     */
    public void updateGroupConsent(JSONArray grJSONArray, boolean isEnabled, boolean isLegIntType, OTPublishersHeadlessSDK OT) throws JSONException {
        String groupId = "";
        boolean isGroupActive;

        for (int i = 0, len = grJSONArray.length(); i < len; i++) {

            JSONObject group = grJSONArray.getJSONObject(i);
            // A group counts as active unless its consentToggleStatus is 2 or its consentStatus is
            // below 0. optInt gives 0 for a missing key, so a group with neither key is active,
            // while {"consentToggleStatus":2,"consentStatus":1} is skipped.
            isGroupActive = group.optInt("consentToggleStatus") != 2 && group.optInt("consentStatus") > -1;
            // A group without groupId makes getString throw JSONException out of the method, and
            // the groups before it stay updated.
            groupId= group.getString("groupId");

            // Consent mode leaves inactive groups untouched. Legitimate interest mode ignores the
            // active check and instead requires a non-negative local legitimate interest value.
            if (!isLegIntType) {

                if(isGroupActive) {

                    // The purpose is updated first, then every sdk listed for this group in the
                    // string from j.w0 gets the same value.
                    OT.updatePurposeConsent(groupId , isEnabled);

                    Context ctx = (Context) context;
                    new JSONObject();
                    SharedPreferences userPreferences = ctx.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0);
                    OTLogger.g("OTCMP", "OTT_DEFAULT_USER called with cmp flow, check the flow");
                    if (com.lansano.otpublishers.headless.UI.DataModels.j.a_4
                            && com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(ctx)) {
                        String profileId = userPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                        com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.d(ctx, profileId, userPreferences, profileId);
                    } else if (com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i.L(ctx)) {
                        SharedPreferences profilePreferences = com.appsflyer.internal.k.b(ctx,
                                "com.lansano.otpublishers.headless.preference.OTT_USER_",
                                userPreferences.getString("OT_ACTIVE_PROFILE_ID", ""));
                        new com.lansano.otpublishers.headless.Internal.Preferences.b(userPreferences, profilePreferences);
                    }
                    new NamedPreferences(ctx, "OTT_DEFAULT_USER");
                    new NamedPreferences(ctx, ".OT_CMP_DEFAULT_USER");

                    // sdk ids grouped by group id
                    String sdksByGroup = com.lansano.otpublishers.headless.UI.DataModels.j.w0(ctx);
                    JSONArray groupSdks = new JSONArray();
                    // The string is parsed only when a.p does not return true for it. A parse
                    // failure or a group absent from the JSON leaves groupSdks empty, so the
                    // purpose still changes but no sdk does.
                    if (!com.lansano.otpublishers.headless.Internal.a.p(sdksByGroup)) {
                        try {
                            JSONObject sdksByGroupJson = new JSONObject(sdksByGroup);
                            if (sdksByGroupJson.has(groupId)) {
                                groupSdks = new JSONArray(sdksByGroupJson.get(groupId).toString());
                            }
                        } catch (JSONException e) {
                            com.appsflyer.internal.k.j("Error while fetching Sdks by group : ", e, "SdkListHelper", 6);
                        }
                    }
                    OTLogger.d("OneTrust", 4, "SDKs of group : " + groupId + " is " + groupSdks);
                    // Each sdk id is passed in its toString form. A JSONException for one entry is
                    // logged and does not stop the rest.
                    for (int sdkIndex = 0, sdkCount = groupSdks.length(); sdkIndex < sdkCount; sdkIndex++) {
                        try {
                            OT.updateSDKConsentStatus(groupSdks.get(sdkIndex).toString(), isEnabled);
                        } catch (JSONException e) {
                            com.appsflyer.internal.k.j("Error in setting group sdk status ", e, "OneTrust", 6);
                        }
                    }

                }

            } else if (OT.getPurposeLegitInterestLocal(groupId) >= 0) {
                // A negative getPurposeLegitInterestLocal result skips the group, so its
                // legitimate interest setting is left alone.
                OT.updatePurposeLegitInterest(groupId , isEnabled);
            }
        }
    }
    /**
     * Update or add an auto metadata property; fails when the auto metadata has not been set.
     *
     * @param propertyName The property name to add or update.
     * @param propertyValue The new value of the property.
     */
    public void putAutoMetadata(String propertyName, String propertyValue) {
        // In the event-builder role sdkIds holds the autoMetadata HashMap, and a later put with
        // the same name replaces the earlier value.
        HashMap metadata = (HashMap) sdkIds;
        if (metadata != null) {
            metadata.put(propertyName, propertyValue);
            return;
        }
        // Reached only while the map is null, so the property is not stored.
        Internal.fail("Property \"autoMetadata\" has not been set");
    }

    public void registerEncoder(Class dataClass, DataEncoder encoder) {
        // Encoders are appended while holding the registry's own lock, so entries keep their
        // registration order.
        LoaderRegistry encoders = (LoaderRegistry) groupStatusInput;
        synchronized (encoders) {
            encoders.entries.add(new EncoderEntry(dataClass, encoder));
        }
    }

    /**
     * Decoders go into the registry held by consentStatusMap, appended under its lock the same way
     * as encoders.
     */
    public void register(Class dataClass, Decoder decoder) {
        LoaderRegistry resourceEncoders = (LoaderRegistry) consentStatusMap;
        synchronized (resourceEncoders) {
            resourceEncoders.entries.add(new DecoderEntry(dataClass, decoder));
        }
    }

    public void registerModelLoaderFactory(Class model,
                                           Class data, SessionFactory2 factory) {
        // Adding a factory also clears the cached loader lists under the same lock, so the next
        // getModelLoaders call rebuilds them and sees the new factory.
        ShortcutHelper loaderRegistry = (ShortcutHelper) context;
        synchronized (loaderRegistry) {
            ((DrawContext) loaderRegistry.factory).addLoaderFactory(model, data, factory);
            ((LoaderCache) loaderRegistry.cache).loaders.clear();
        }
    }

    /**
     * The decoder is added to the named bucket's entries. buildLoadPaths reads entries only for
     * buckets named in the handler's keys list, and in that list's order.
     */
    public void register(String bucket,
                         Class dataClass,
                         Class resourceClass,
                         KeyedDecoder decoder) {
        EventSink transmissionHandler = (EventSink) legIntInput;
        synchronized (transmissionHandler) {
            transmissionHandler.getOrCreateEntries(bucket).add(
                new KeyedDecoderEntry(dataClass, resourceClass, decoder));
        }
    }

    public EventSnapshot build() {
        // Names of unset required fields accumulate, each with a leading space. If context and
        // sdkIds are null, for example, the message is "Missing required properties: transportName
        // autoMetadata".
        String missingFields = "";

        if ((String) context == null) {
            missingFields = " transportName";
        }
        if ((EventPayload) legIntStatusMap == null) {
            missingFields += " encodedPayload";
        }
        if ((Long) alwaysActiveSdks == null) {
            missingFields += " eventMillis";
        }
        if ((Long) sdkStatusInput == null) {
            missingFields += " uptimeMillis";
        }
        if ((HashMap) sdkIds == null) {
            missingFields += " autoMetadata";
        }
        // When anything is missing, Internal.fail is called and null is returned, so no partial
        // snapshot is built.
        if (!missingFields.isEmpty()) {
            Internal.fail("Missing required properties:" + missingFields);
            return null;
        }
        // legIntInput, consentStatusMap, groupStatusInput, alwaysActiveGroups and prefs are not
        // checked and may be null. The argument order must match the EventSnapshot constructor.
        return new EventSnapshot(
            (String) context,
            (Integer) legIntInput,
            (EventPayload) legIntStatusMap,
            (Long) alwaysActiveSdks,
            (Long) sdkStatusInput,
            (HashMap) sdkIds,
            (Integer) consentStatusMap,
            (String) groupStatusInput,
            (byte[]) alwaysActiveGroups,
            (byte[]) prefs);
    }

    public ArrayList buildLoadPaths(
        Class dataClass,
        Class resourceClass,
        Class transcodeClass) {
        // One LoadChain is built for each pair of resource class and transcode class reachable
        // from dataClass, and the result is empty when no pair exists.
        ArrayList result = new ArrayList<>();
        // Resource classes come from the decoder handler in legIntInput; the transcode classes for
        // each come from the transcoder registry in alwaysActiveSdks.
        ArrayList registeredResourceClasses = ((EventSink) legIntInput).getKeys(dataClass, resourceClass);

        for (Object registeredResource : registeredResourceClasses) {
            Class registeredResourceClass = (Class) registeredResource;
            ArrayList registeredTranscodeClasses =
                ((LoaderRegistry) alwaysActiveSdks).findTranscodeClasses(registeredResourceClass, transcodeClass);
            for (Object registeredTranscode : registeredTranscodeClasses) {
                Class registeredTranscodeClass = (Class) registeredTranscode;
                EventSink transmissionHandler = (EventSink) legIntInput;
                ArrayList decoders;
                // collect the decoders of every bucket, in bucket priority order
                synchronized (transmissionHandler) {
                    // The handler lock is held only while the matching decoders are copied into a
                    // fresh list, so each LoadChain gets its own list.
                    decoders = new ArrayList<>();
                    for (Object bucket : (ArrayList) transmissionHandler.keys) {
                        List entries = (List) ((HashMap) transmissionHandler.entriesByBucket).get((String) bucket);
                        if (entries != null) {
                            for (KeyedDecoderEntry entry : (List<KeyedDecoderEntry>) entries) {
                                // An entry matches when it is declared for dataClass or a
                                // supertype of it, and when its resourceClass is
                                // registeredResourceClass or a subtype of it.
                                if (entry.dataClass.isAssignableFrom(dataClass)
                                        && registeredResourceClass.isAssignableFrom(entry.resourceClass)) {
                                    decoders.add(entry.decoder);
                                }
                            }
                        }
                    }
                }
                Transcoder transcoder =
                    ((LoaderRegistry) alwaysActiveSdks).findTranscoder(registeredResourceClass, registeredTranscodeClass);
                // Every chain is given the same DrawContext, the one stored in prefs by the
                // no-argument constructor.
                LoadChain path =
                    new LoadChain(
                        dataClass, registeredResourceClass, registeredTranscodeClass, decoders, transcoder, (DrawContext) prefs);
                result.add(path);
            }
        }
        return result;
    }

    public ArrayList getImageHeaderParsers() {
        // Parsers live in the registry held by sdkStatusInput, and that registry's own entries
        // list is what gets returned.
        LoaderRegistry parsers = (LoaderRegistry) sdkStatusInput;
        ArrayList result;
        synchronized (parsers) {
            result = parsers.entries;
        }
        // An empty registry is treated as an error instead of returning an empty list.
        if (result.isEmpty()) {
            throw new MissingComponentException("Failed to find image header parser.");
        }
        return result;
    }

    // Guaranteed to be >= 1 model loaders.
    public List getModelLoaders(Object model) {
        ShortcutHelper loaderRegistry = (ShortcutHelper) context;
        Class modelClass = model.getClass();
        List loaders;
        synchronized (loaderRegistry) {
            // Loader lists are cached per model class. On a miss they are built from the factory
            // registry and stored unmodifiable, and registerModelLoaderFactory empties this cache.
            CachedLoaders cached = (CachedLoaders) ((LoaderCache) loaderRegistry.cache).loaders.get(modelClass);
            if (cached == null) {
                loaders = null;
            } else {
                loaders = cached.loaders;
            }
            if (loaders == null) {
                loaders = Collections.unmodifiableList(((DrawContext) loaderRegistry.factory).buildLoaders(modelClass));
                // put runs only after a miss seen under the same lock, so a non-null previous
                // value means the class was already cached, which is treated as an illegal state.
                if (((LoaderCache) loaderRegistry.cache).loaders.put(modelClass, new CachedLoaders(loaders)) != null) {
                    throw new IllegalStateException("Already cached loaders for model: " + modelClass);
                }
            }
        }
        int size = loaders.size();
        // The shared empty list stays the result until some loader accepts the model, so no list
        // is allocated when none does.
        List modelLoaders = Collections.EMPTY_LIST;
        boolean isFirst = true;
        for (int index = 0; index < size; index++) {
            ResourceLoader loader = (ResourceLoader) loaders.get(index);
            if (loader.handles(model)) {
                if (isFirst) {
                    // A capacity of size - index covers every loader still unchecked: with 5
                    // loaders and the first match at index 2, at most 3 can be added.
                    modelLoaders = new ArrayList<>(size - index);
                    isFirst = false;
                }
                modelLoaders.add(loader);
            }
        }
        // This throws both when no loader exists for the class and when loaders exist but none
        // handles this particular object.
        if (modelLoaders.isEmpty()) {
            throw new MissingComponentException("Failed to find any ModelLoaders for model: " + model);
        }
        return modelLoaders;
    }

    public void registerDataRewinder(Rewinder rewinder) {
        RewinderRegistry rewinders = (RewinderRegistry) legIntStatusMap;
        synchronized (rewinders) {
            // Rewinders are stored keyed by the class each one reports from getDataClass.
            rewinders.rewinders.put(rewinder.getDataClass(), rewinder);
        }
    }

    /**
     * Parsers are appended in call order under the registry lock, and getImageHeaderParsers
     * returns them in that order.
     */
    public void registerImageHeaderParser(HeaderParser parser) {
        LoaderRegistry parsers = (LoaderRegistry) sdkStatusInput;
        synchronized (parsers) {
            parsers.entries.add(parser);
        }
    }

    public void register(
            Class resourceClass,
            Class transcodeClass,
            Transcoder transcoder) {
        // Each transcoder is stored with its resource and transcode class pair; buildLoadPaths
        // looks both up in this registry.
        LoaderRegistry transcoders = (LoaderRegistry) alwaysActiveSdks;
        synchronized (transcoders) {
            transcoders.entries.add(
                    new TranscoderEntry(resourceClass, transcodeClass, transcoder));
        }
    }

    /**
     * Sets up the component-registry role: every field gets a registry or helper object, and prefs
     * keeps the DrawContext that backs both the ShortcutHelper in context and every LoadChain.
     */
    public OtConsentStore() {
        this.sdkIds = new ThreadSafeMap((byte) 18);
        this.alwaysActiveGroups = new ListBuilder();

        ObjectPoolFactory pool = new ObjectPoolFactory(20);
        ComparatorContext clock = new ComparatorContext((byte) 22);
        ClassFactory scheduler = new ClassFactory((byte) 22);
        DrawContext drawContext = new DrawContext(pool, clock, scheduler);
        prefs = drawContext;
        context = new ShortcutHelper(drawContext);
        groupStatusInput = new LoaderRegistry((byte) 0);
        EventSink transmissionHandler = new EventSink((byte) 23);
        legIntInput = transmissionHandler;
        consentStatusMap = new LoaderRegistry((byte) 2);
        legIntStatusMap = new RewinderRegistry((byte) 0);
        alwaysActiveSdks = new LoaderRegistry((byte) 4);
        sdkStatusInput = new LoaderRegistry((byte) 1);

        // Decoder buckets are searched in list order; the final list here is legacy_prepend_all,
        // Gif, Bitmap, BitmapDrawable, legacy_append.
        List<String> defaultBucketPriorityList =
                Arrays.asList(new String[]{"Gif", "Bitmap", "BitmapDrawable"});

        List<String> bucketPriorityList = new ArrayList<>(defaultBucketPriorityList.size());
        bucketPriorityList.addAll(defaultBucketPriorityList);

        bucketPriorityList.add(0, "legacy_prepend_all");
        bucketPriorityList.add("legacy_append");

        // new priorities first, then any earlier buckets not listed again
        synchronized (transmissionHandler) {
            // The old order is copied before clearing, so buckets already present but not in the
            // new list survive at the end. Previous keys ["Custom","Gif"], for example, become
            // legacy_prepend_all, Gif, Bitmap, BitmapDrawable, legacy_append, Custom.
            List<String> previousPriorities = new ArrayList<>((ArrayList<String>) transmissionHandler.keys);
            ((ArrayList) transmissionHandler.keys).clear();
            ((ArrayList) transmissionHandler.keys).addAll(bucketPriorityList);
            for (String previousPriority : previousPriorities) {
                if (!bucketPriorityList.contains(previousPriority)) {
                    ((ArrayList) transmissionHandler.keys).add(previousPriority);
                }
            }
        }
    }

    /**
     * Leaves every field null, so build reports all five required properties as missing until they
     * are set.
     */
    public OtConsentStore(int ignored) {}

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable, checked or not, leaves the method
        // unchanged. The RuntimeException return type only lets callers write throw sneakyThrow(e)
        // and satisfy the compiler.
        throw (T) thrown;
    }
}
