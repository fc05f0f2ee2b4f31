package com.lansano.otpublishers.headless.cmp.ui.datamodels

import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OTUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PurposeTreeUiProperty

/**
 * The preference center's data as CmpUiDataParser.parsePcUiData reads it: general texts and flags
 * and its styling ([pcUiProperty]); parsePcData adds one purpose's styling and item, the vendor
 * details parse adds [uiProperty].
 */
class PCData(
    val isNoticeRTL: Boolean,
    val isIab2Enabled: Boolean,
    val consentText: String,
    val legIntText: String,
    val illustrationsTitleText: String,
    val allowAllConsentText: String,
    val sdkLevelOptOutShow: Boolean,
    val sdkListLabel: String,
    showButtonBorders: Boolean,
    val showOTLogo: Boolean,
    var pcUiProperty: ConsentUIProperty,
) {
    /** Replaces the vendor details title in the default language when set. */
    var customVendorTitle: String? = null
    var purposeTreeUi: PurposeTreeUiProperty? = null
    var pcItemData: PcItemData? = null
    var uiProperty: OTUIProperty? = null
    /** Whether a purpose without illustrations still opens the illustrations list. */
    var showIllustrations: Boolean = false

    var styleData by this::pcUiProperty
    var pcUIProperty by this::pcUiProperty
    var poweredByLogoProperty by this::pcUiProperty
    val title: String get() = illustrationsTitleText
    /** Whether the screens lay out right to left. */
    val screenName: Boolean get() = isNoticeRTL
    val styleProperty: Boolean get() = isNoticeRTL

    // TV lists
    var consentUIProperty by this::pcUiProperty
}
