/*
 * Connects a JS-bound module to the headless consent SDK. renameProfile renames the SDK profile
 * and passes a ProfileRenameCallback, which restarts the SDK and then applies consent.
 * applyConsentPreference saves an allow-all or reject-all choice. Both paths share one
 * ResponseHolder, and data drains it once per read.
 */
package app.consent

import android.app.Activity

import com.lansano.otpublishers.headless.Public.DataModel.OTRenameProfileParams
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.norsalix.green.generalcocossdk.BaseJsbModule

internal class CmpModule(
    activity: Activity,
    private val domainId: String,
    private val domainUrl: String,
) : BaseJsbModule(activity), CmpHandle {
    private val responseHolder = ResponseHolder()
    private val headlessSdk = OTPublishersHeadlessSDK(activity)

    override fun applyConsentPreference(isConsented: Boolean) {
        headlessSdk.run {
            // True maps to the Allow All label and false to the Reject All label, and that label
            // is passed unchanged to saveConsent.
            val p = if (isConsented) "Preference Center - Allow All" else "Preference Center - Reject All"
            saveConsent(p)
        }
    }

    override fun renameProfile(consentIdentifier: String, isConsented: Boolean) {
        val builder = OTRenameProfileParams.OTRenameProfileParamsBuilder.newInstance()
            .setNewProfileID(consentIdentifier)
            .build()
        // Inside run, this is the SDK, so the callback receives the same SDK instance that
        // performs the rename.
        headlessSdk.run {
            renameProfile(
                builder,
                ProfileRenameCallback(
                    isConsented,
                    domainId,
                    domainUrl,
                    consentIdentifier,
                    this@CmpModule,
                    responseHolder,
                    this,
                ),
            )
        }
    }

    // Returns the last stored response only once, then clears it.
    override val data: String?
        get() {
            return responseHolder.responseData?.also { responseHolder.responseData = null }
        }
}
