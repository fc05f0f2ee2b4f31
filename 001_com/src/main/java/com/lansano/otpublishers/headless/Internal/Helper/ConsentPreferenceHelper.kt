package com.lansano.otpublishers.headless.Internal.Helper

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK

/**
 * The choices made on the UCP sheet until it is saved. A purpose's choice goes to the SDK's pending
 * consent, so saveConsent stores and uploads it; an option's choice is kept here by purpose and
 * option, starting from the status the data gives.
 */
open class ConsentPreferenceHelper(private val sdk: OTPublishersHeadlessSDK) {
    private val purposeStatus = HashMap<String, Int>()
    private val optionStatus = HashMap<String, Int>()

    /** 1 consented, 0 not: as switched here, else as the SDK holds it, else [dataStatus]. */
    fun getPurposeConsent(purposeId: String, dataStatus: Int): Int =
        purposeStatus[purposeId] ?: sdk.getPurposeConsentLocal(purposeId).takeIf { it != -1 } ?: dataStatus

    fun updatePurposeConsent(purposeId: String, consent: Boolean) {
        purposeStatus[purposeId] = if (consent) 1 else 0
        sdk.updatePurposeConsent(purposeId, consent)
    }

    /** Seeds an option's status from the data, unless it was chosen already. */
    fun initConsent(purposeId: String, optionId: String, dataStatus: Int) {
        optionStatus.putIfAbsent("$purposeId/$optionId", dataStatus)
    }

    /** The option's status (1 chosen, 0 not), null when unknown; [customPreferenceId] names its preference. */
    fun getConsentStatus(optionId: String, purposeId: String, customPreferenceId: String): Int? = optionStatus["$purposeId/$optionId"]

    fun updateConsent(purposeId: String?, optionId: String?, consent: Boolean) {
        optionStatus["$purposeId/$optionId"] = if (consent) 1 else 0
    }
}
