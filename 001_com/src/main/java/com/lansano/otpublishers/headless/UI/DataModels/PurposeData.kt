package com.lansano.otpublishers.headless.UI.DataModels

/** One purpose of the universal consent preference sheet (numbers kept as text, as the parser stores them). */
class PurposeData {
    var id: String? = null
    var label: String? = null
    var description: String? = null
    var consentStatus: String? = null
    var consentType: String? = null
    var version: String? = null
    var consentLifeSpan: String? = null
    var customPreferences: List<CustomPreferenceData>? = null
}
