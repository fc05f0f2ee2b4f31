package com.lansano.otpublishers.headless.cmp.ui.datamodels

/** One purpose (group) of the preference center, as PurposeJsonParser reads it from the group's JSON. */
class PcItemData(
    val consentGiven: Boolean,
    val descriptionType: String,
    val hasLegInt: Boolean,
    val hasConsentToggle: Boolean,
    val hasChildren: Boolean,
    val isIabPurpose: Boolean,
    val groupId: String,
    showSdkListButton: Boolean,
    val purposeId: String,
    val type: String,
    val hasIllustrations: Boolean,
    val hasFirstPartyCookies: Boolean,
    var position: String,
) {
    var descriptionDetails: String = ""
    var generalVendorListText: String = ""
}
