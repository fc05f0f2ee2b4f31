package com.lansano.otpublishers.headless.Internal.Helper

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import org.json.JSONObject

/**
 * The choices made on the UCP sheet until it is saved. A purpose's choice goes to the SDK's pending
 * consent, so saveConsent stores and uploads it; an option's choice goes to the SDK's pending
 * universal consent, as its purpose's userConsentOptions over the options' data status, so
 * saveConsent stores it.
 */
open class ConsentPreferenceHelper(private val sdk: OTPublishersHeadlessSDK) {
    /** 1 consented, 0 not: as the SDK holds it (switched or stored), else [dataStatus]. */
    fun getPurposeConsent(purposeId: String, dataStatus: Int): Int =
        sdk.getPurposeConsentLocal(purposeId).takeIf { it != -1 } ?: dataStatus

    fun updatePurposeConsent(purposeId: String, consent: Boolean) {
        sdk.updatePurposeConsent(purposeId, consent)
    }

    /** Seeds an option's status from the data; a choice made or stored wins over it. */
    fun initConsent(purposeId: String, optionId: String, dataStatus: Int) {
        options(purposeId, "options").put(optionId, dataStatus)
    }

    /** The option's status (1 chosen, 0 not), null when unknown; [customPreferenceId] names its preference. */
    fun getConsentStatus(optionId: String, purposeId: String, customPreferenceId: String): Int? =
        (options(purposeId, "userConsentOptions").opt(optionId) ?: options(purposeId, "options").opt(optionId)) as Int?

    fun updateConsent(purposeId: String?, optionId: String?, consent: Boolean) {
        options(purposeId, "userConsentOptions").put(optionId, if (consent) 1 else 0)
    }

    private fun options(purposeId: String?, key: String): JSONObject {
        val purpose = sdk.pendingUcpConsent.optJSONObject(purposeId) ?: JSONObject().also { sdk.pendingUcpConsent.put(purposeId, it) }
        return purpose.optJSONObject(key) ?: JSONObject().also { purpose.put(key, it) }
    }
}
