/*
 * Immutable track-selection parameters that extend media3's TrackSelectionParameters with bitrate
 * and adaptiveness flags, per-type override maps and a set of disabled renderer indices. Instances
 * are built from a TrackSelectionParamsBuilder, and buildUpon goes back the other way, so changes
 * are made on a builder and produce a new object. equals and hashCode first defer to the base
 * class, then add this class's fields. toBundle adds this class's fields to the base Bundle under
 * short string keys made from integers.
 */
package unnamed;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.util.BundleCollectionUtil;
import androidx.media3.common.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class TrackSelectionParams extends TrackSelectionParameters {
    /**
     * Bundle keys for this class's fields, each the string form of an int from 1000 up. They share
     * one Bundle with the base class's keys, so the strings must not match any of those.
     */
    public static final String FIELD_KEY_1000;
    public static final String FIELD_KEY_1001;
    public static final String FIELD_KEY_1002;
    public static final String FIELD_KEY_1003;
    public static final String FIELD_KEY_1004;
    public static final String FIELD_KEY_1005;
    public static final String FIELD_KEY_1006;
    public static final String FIELD_KEY_1007;
    public static final String FIELD_KEY_1008;
    public static final String FIELD_KEY_1009;
    public static final String FIELD_KEY_1010;
    public static final String FIELD_KEY_1011;
    public static final String FIELD_KEY_1012;
    public static final String FIELD_KEY_1013;
    public static final String FIELD_KEY_1014;
    public static final String FIELD_KEY_1015;
    public static final String FIELD_KEY_1016;
    public static final String FIELD_KEY_1017;
    public static final String FIELD_KEY_1018;
    /**
     * Parameters with every builder default, created in the static block.
     */
    public static final TrackSelectionParams DEFAULT;

    public final boolean forceLowestBitrate;
    public final boolean forceHighestSupportedBitrate;
    public final boolean allowAudioMixedMimeTypeAdaptiveness;
    public final boolean allowAudioMixedSampleRateAdaptiveness;
    public final boolean allowAudioMixedChannelCountAdaptiveness;
    public final boolean allowMultipleAdaptiveSelection;
    public final boolean allowVideoNonSeamlessAdaptiveness;

    /**
     * Keyed by an int that toBundle writes out as the track type. Each value is a Map from
     * TrackGroupKey to an override, and override values may be null. The array is a raw type, so
     * reads cast the values to Map.
     */
    public final SparseArray overrides;
    // Keys are the indices of disabled renderers.
    public final SparseBooleanArray disabledRendererIndices;

    public TrackSelectionParams(TrackSelectionParamsBuilder builder){
        // super(builder) fills the base fields first. The two sparse arrays below are stored by
        // reference, not copied, so later changes made through the builder's arrays also show up
        // in this instance.
        super(builder);

        this.forceLowestBitrate = builder.forceLowestBitrate;
        this.forceHighestSupportedBitrate = builder.forceHighestSupportedBitrate;
        this.allowAudioMixedMimeTypeAdaptiveness = builder.allowAudioMixedMimeTypeAdaptiveness;
        this.allowAudioMixedSampleRateAdaptiveness = builder.allowAudioMixedSampleRateAdaptiveness;
        this.allowAudioMixedChannelCountAdaptiveness = builder.allowAudioMixedChannelCountAdaptiveness;
        this.allowMultipleAdaptiveSelection = builder.allowMultipleAdaptiveSelection;
        this.allowVideoNonSeamlessAdaptiveness = builder.allowVideoNonSeamlessAdaptiveness;
        this.overrides = builder.overrides;
        this.disabledRendererIndices = builder.disabledRendererIndices;
    }

    static {
        // DEFAULT is created before any FIELD_KEY string is assigned. This order works only while
        // construction never reads a FIELD_KEY field, which would still be null at that point.
        TrackSelectionParamsBuilder trackSelectionParamsBuilder = new TrackSelectionParamsBuilder();
        DEFAULT = new TrackSelectionParams(trackSelectionParamsBuilder);
        // intToStringMaxRadix writes the int in base 36, which keeps keys short. For example, 1000
        // = 27*36 + 28 gives "rs".
        FIELD_KEY_1000 = Util.intToStringMaxRadix(1000);
        FIELD_KEY_1001 = Util.intToStringMaxRadix(1001);
        FIELD_KEY_1002 = Util.intToStringMaxRadix(1002);
        FIELD_KEY_1003 = Util.intToStringMaxRadix(1003);
        FIELD_KEY_1004 = Util.intToStringMaxRadix(1004);
        FIELD_KEY_1005 = Util.intToStringMaxRadix(1005);
        FIELD_KEY_1006 = Util.intToStringMaxRadix(1006);
        FIELD_KEY_1007 = Util.intToStringMaxRadix(1007);
        FIELD_KEY_1008 = Util.intToStringMaxRadix(1008);
        FIELD_KEY_1009 = Util.intToStringMaxRadix(1009);
        FIELD_KEY_1010 = Util.intToStringMaxRadix(1010);
        FIELD_KEY_1011 = Util.intToStringMaxRadix(1011);
        FIELD_KEY_1012 = Util.intToStringMaxRadix(1012);
        FIELD_KEY_1013 = Util.intToStringMaxRadix(1013);
        FIELD_KEY_1014 = Util.intToStringMaxRadix(1014);
        FIELD_KEY_1015 = Util.intToStringMaxRadix(1015);
        FIELD_KEY_1016 = Util.intToStringMaxRadix(1016);
        FIELD_KEY_1017 = Util.intToStringMaxRadix(1017);
        FIELD_KEY_1018 = Util.intToStringMaxRadix(1018);
    }

    @Override
    public final Builder buildUpon() {
        // Returns a builder initialized from this instance, so edits go into a new object instead
        // of this one.
        return new TrackSelectionParamsBuilder(this);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        // Uses an exact class match rather than instanceof, so a plain TrackSelectionParameters
        // with the same base values never equals this subclass.
        if (getClass() != other.getClass()) {
            return false;
        }

        TrackSelectionParams params = (TrackSelectionParams) other;
        // Base fields are compared first. The nested checks below then test the seven flags in
        // order, and any mismatch falls through to the final return false.
        if (!super.equals(params)) {
            return false;
        }

        if (this.forceLowestBitrate == params.forceLowestBitrate) {
            if (this.forceHighestSupportedBitrate == params.forceHighestSupportedBitrate) {
                if (this.allowAudioMixedMimeTypeAdaptiveness == params.allowAudioMixedMimeTypeAdaptiveness) {
                    if (this.allowAudioMixedSampleRateAdaptiveness == params.allowAudioMixedSampleRateAdaptiveness) {
                        if (this.allowAudioMixedChannelCountAdaptiveness == params.allowAudioMixedChannelCountAdaptiveness) {
                            if (this.allowMultipleAdaptiveSelection == params.allowMultipleAdaptiveSelection) {
                                if (this.allowVideoNonSeamlessAdaptiveness == params.allowVideoNonSeamlessAdaptiveness) {
                                    SparseBooleanArray disabledRendererIndicesLast = params.disabledRendererIndices;
                                    SparseBooleanArray disabledRendererIndicesThis = this.disabledRendererIndices;
                                    int disabledRendererIndicesSizeThis = disabledRendererIndicesThis.size();
                                    // Only keys are compared: equal sizes plus every key of this
                                    // array found in the other means the two hold the same key
                                    // set, whatever booleans are stored. For example, {1:true,
                                    // 3:true} and {1:true, 3:false} count as equal.
                                    if (disabledRendererIndicesLast.size() == disabledRendererIndicesSizeThis) {
                                        for (
                                                int disabledRendererIndex = 0;
                                                disabledRendererIndex < disabledRendererIndicesSizeThis;
                                                disabledRendererIndex++
                                        ) {
                                            if (disabledRendererIndicesLast.indexOfKey(disabledRendererIndicesThis.keyAt(disabledRendererIndex)) < 0) {
                                                return false;
                                            }
                                        }
                                        SparseArray<Map<TrackGroupKey, Object>> argsLast = params.overrides;
                                        SparseArray<Map<TrackGroupKey, Object>> argsThis = this.overrides;
                                        int argsThisSize = argsThis.size();
                                        // The outer arrays must hold the same keys. For each key,
                                        // the two maps are then compared entry by entry.
                                        if (argsLast.size() != argsThisSize) {
                                            return false;
                                        }
                                        for (int argsThisIndex = 0; argsThisIndex < argsThisSize; argsThisIndex++) {
                                            int argsLastKeyIndex = argsLast.indexOfKey(argsThis.keyAt(argsThisIndex));
                                            if (argsLastKeyIndex < 0) {
                                                return false;
                                            }
                                            Map<TrackGroupKey, Object> overridesThis = argsThis.valueAt(argsThisIndex);
                                            Map<TrackGroupKey, Object> overridesLast = argsLast.valueAt(argsLastKeyIndex);
                                            // Equal sizes plus every entry of this map matched in
                                            // the other means both maps hold the same entries.
                                            int overridesThisSize = overridesThis.size();
                                            if (overridesLast.size() != overridesThisSize) {
                                                return false;
                                            }
                                            for (Map.Entry<TrackGroupKey, Object> entryThis : overridesThis.entrySet()) {
                                                TrackGroupKey keyThis = entryThis.getKey();
                                                // containsKey is checked separately because get
                                                // returns null both for a missing key and for a key
                                                // mapped to null, and override values here can be
                                                // null.
                                                if (!overridesLast.containsKey(keyThis) || !Objects.equals(entryThis.getValue(), overridesLast.get(keyThis))) {
                                                    return false;
                                                }
                                            }
                                        }
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }    
            }
        }

        return false;
    }

    public final int hashCode() {
        // Folds super.hashCode() and the seven flags (1 for true, 0 for false) using powers of 31:
        // 961 is 31 squared and 28629151 is 31 to the fifth. int overflow wraps, which does no
        // harm to a hash. overrides and disabledRendererIndices are left out, so objects that are
        // equal still hash alike, and objects that differ only in those fields collide.
        return (
                    (
                        (
                            (
                                (
                                    (
                                        (
                                            (
                                                (
                                                    ((super.hashCode() + 31) * 31 + (this.forceLowestBitrate ? 1 : 0))
                                                ) * 961
                                                + (this.forceHighestSupportedBitrate ? 1 : 0)
                                            ) * 961
                                            + (this.allowAudioMixedMimeTypeAdaptiveness ? 1 : 0)
                                        ) * 28629151
                                        + (this.allowAudioMixedSampleRateAdaptiveness ? 1 : 0)
                                    ) * 31
                                    + (this.allowAudioMixedChannelCountAdaptiveness ? 1 : 0)
                                ) * 31
                                + (this.allowMultipleAdaptiveSelection ? 1 : 0)
                            ) * 961
                            + (this.allowVideoNonSeamlessAdaptiveness ? 1 : 0)
                        ) * 31
                    )
                )
            ;
    }

    @Override
    public final Bundle toBundle() {
        // Starts from the base class's Bundle and adds this class's entries to it.
        Bundle bundle = super.toBundle();
        bundle.putBoolean(TrackSelectionParams.FIELD_KEY_1000, this.forceLowestBitrate);
        // Keys with no matching field in this class are always written as false.
        bundle.putBoolean(TrackSelectionParams.FIELD_KEY_1001, false);
        bundle.putBoolean(TrackSelectionParams.FIELD_KEY_1002, this.forceHighestSupportedBitrate);
        bundle.putBoolean(TrackSelectionParams.FIELD_KEY_1014, false);
        bundle.putBoolean(TrackSelectionParams.FIELD_KEY_1003, this.allowAudioMixedMimeTypeAdaptiveness);
        bundle.putBoolean(TrackSelectionParams.FIELD_KEY_1004, false);
        bundle.putBoolean(TrackSelectionParams.FIELD_KEY_1005, false);
        bundle.putBoolean(TrackSelectionParams.FIELD_KEY_1006, false);
        bundle.putBoolean(TrackSelectionParams.FIELD_KEY_1015, false);
        // Key 1018 carries the sample-rate flag and key 1016 the channel-count flag. The key
        // numbers do not follow the field order, so any reader must use this exact pairing.
        bundle.putBoolean(TrackSelectionParams.FIELD_KEY_1018, this.allowAudioMixedSampleRateAdaptiveness);
        bundle.putBoolean(TrackSelectionParams.FIELD_KEY_1016, this.allowAudioMixedChannelCountAdaptiveness);
        bundle.putBoolean(TrackSelectionParams.FIELD_KEY_1007, this.allowMultipleAdaptiveSelection);
        bundle.putBoolean(TrackSelectionParams.FIELD_KEY_1008, false);
        bundle.putBoolean(TrackSelectionParams.FIELD_KEY_1009, this.allowVideoNonSeamlessAdaptiveness);
        bundle.putBoolean(TrackSelectionParams.FIELD_KEY_1017, false);

        // trackGroups and trackGroupKeys are parallel lists: position i holds the outer key and
        // the TrackGroupKey of the same override entry.
        List<Integer> trackGroups = new ArrayList<>();
        List<TrackGroupKey> trackGroupKeys = new ArrayList<>();
        SparseArray<Object> selectionOverrides = new SparseArray<>();
        int trackType = 0;
        // Walks overrides by index. Each outer key is stored, boxed, once for every collected
        // entry of its map.
        while (trackType < this.overrides.size()) {
            var value = this.overrides;
            var trackTypeValue = value.keyAt(trackType);
            Map<TrackGroupKey, Object> m = (Map<TrackGroupKey, Object>) value.valueAt(trackType);
            for (Map.Entry<TrackGroupKey, Object> mEntry : m.entrySet()) {
                var selectionOverride = mEntry.getValue();
                // Only entries whose value is null are collected into the lists.
                if (selectionOverride == null) {
                    var mEntryKey = mEntry.getKey();
                    trackGroupKeys.add(mEntryKey);
                    Integer val = trackTypeValue;
                    trackGroups.add(val);
                } else {
                    ExtractorFactoryAdapter.throwClassCast();
                    return null;
                }
            }
            // Each pass writes keys 1010 to 1012 again from the lists built so far, so after the
            // last pass they hold every track type's entries. With no overrides, the loop never
            // runs and these keys are not written.
            var intArray = PrimitiveLists.toIntArray(trackGroups);
            bundle.putIntArray(TrackSelectionParams.FIELD_KEY_1010, intArray);
            var bundleArrayList = BundleCollectionUtil.toBundleArrayList(trackGroupKeys, new BundleConverter((byte) 7));
            bundle.putParcelableArrayList(TrackSelectionParams.FIELD_KEY_1011, bundleArrayList);
            var bundleSparseArray = BundleCollectionUtil.toBundleSparseArray(selectionOverrides, new BundleConverter((byte) 8));
            bundle.putSparseParcelableArray(TrackSelectionParams.FIELD_KEY_1012, bundleSparseArray);
            trackType++;
        }
        SparseBooleanArray sparseBooleanArrayNow = this.disabledRendererIndices;
        // Only the keys of disabledRendererIndices are written, as an int array, matching equals,
        // which also compares keys only. For example, {0:true, 2:true} becomes [0, 2].
        int[] disabledRendererIndexKeys = new int[sparseBooleanArrayNow.size()];
        for (int rendererIndex = 0; rendererIndex < sparseBooleanArrayNow.size(); rendererIndex++) {
            disabledRendererIndexKeys[rendererIndex] = sparseBooleanArrayNow.keyAt(rendererIndex);
        }

        var disabledRendererIndicesKey = TrackSelectionParams.FIELD_KEY_1013;
        bundle.putIntArray(disabledRendererIndicesKey, disabledRendererIndexKeys);
        return bundle;
    }
}
