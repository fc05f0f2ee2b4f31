/*
 * Holds the flags, label texts and styling of the vendor details screens, all read-only. The list
 * adapters use the labels as prefixes: DisclosureAdapter uses the storage and lifespan labels, and
 * DomainUsedAdapter uses domainUseText. In both adapters an empty label leaves the value shown
 * without a prefix.
 */
package com.lansano.otpublishers.headless.cmp.ui.datamodels

import com.lansano.otpublishers.headless.UI.UIProperty.OTUIProperty

/** Texts of the vendor details screens (vendor list UI data), among them those that show a retention period. */
class VendorDetailData(
    val isNoticeRTL: Boolean,
    val isIab2Enabled: Boolean,
    val privacyNoticeText: String,
    val legIntClaimText: String,
    val consentPurposesText: String,
    val legIntPurposesText: String,
    val specialPurposesText: String,
    val specialFeaturesText: String,
    val featuresText: String,
    val lifespanText: String,
    val dayText: String,
    val daysText: String,
    val monthText: String,
    val monthsText: String,
    val disclosureTitle: String,
    val nonCookieUsageText: String,
    val storagePurposesText: String,
    val storageDomainText: String,
    val storageIdentifierText: String,
    val storageTypeText: String,
    val dataRetentionText: String,
    val dataDeclarationText: String,
    val dataStdRetentionText: String,
    val domainsUsedText: String,
    val domainUseText: String,
    val sdkListText: String,
    val generalVendorsPolicyText: String,
    val showTogglesForGeneralVendors: Boolean,
    val uiProperty: OTUIProperty,
) {
    /**
     * Another name for domainsUsedText, not a separate text.
     */
    val domainsTitle: String get() = domainsUsedText
}
