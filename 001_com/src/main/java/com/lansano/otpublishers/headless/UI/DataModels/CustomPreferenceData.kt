package com.lansano.otpublishers.headless.UI.DataModels

/** A custom preference of a UCP purpose: its options shown as check boxes or buttons ([displayAs]). */
class CustomPreferenceData {
    var id: String? = null
    var name: String? = null
    var description: String? = null
    var displayAs: String? = null
    var options: List<OptionData>? = null
}
