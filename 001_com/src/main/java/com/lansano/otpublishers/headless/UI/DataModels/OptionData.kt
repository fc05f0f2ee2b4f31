package com.lansano.otpublishers.headless.UI.DataModels

/** One option of a UCP custom preference. */
class OptionData {
    var id: String? = null
    var label: String? = null
    var consentStatus: String? = null
    var order: String? = null
    var isDefault: String? = null
    var purposeId: String? = null
    var customPreferenceId: String? = null
}
