/*
 * Connects the game's consent flow to the OneTrust headless SDK. renameProfile renames the
 * profile, and a ProfileSyncCallback then starts the SDK and, only if the start succeeds, calls
 * back into saveConsent with the same allowAll flag. The start response is stored in a
 * ResponseHolder that this bridge owns, and getData later collects it from there.
 */
package app.consent

import android.app.Activity
import com.lansano.otpublishers.headless.Public.DataModel.OTRenameProfileParams
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.norsalix.green.generalcocossdk.BaseSdkModule
import com.norsalix.green.generalcocossdk.OneTrustInitParams

class ConsentBridge(
    activity: Activity,
    private val params: OneTrustInitParams
) : BaseSdkModule(activity), ConsentService {

    private val sdk = OTPublishersHeadlessSDK(activity)
    private val callbackData = ResponseHolder()

    // Hands out the last OneTrust response once, then clears it
    override fun getData(): String? =
        callbackData.data?.also { callbackData.data = null }

    override fun saveConsent(allowAll: Boolean) {
        // The two fixed interaction labels are the only values passed: allowAll true records Allow
        // All and false records Reject All.
        sdk.saveConsent(
            if (allowAll) "Preference Center - Allow All"
            else "Preference Center - Reject All"
        )
    }

    override fun renameProfile(identifier: String, allowAll: Boolean) {
        val renameParams = OTRenameProfileParams.OTRenameProfileParamsBuilder
            .newInstance()
            .setNewProfileID(identifier)
            .build()

        // The callback gets this bridge, this sdk and this holder, so the later start and the
        // consent save act on this instance's state.
        sdk.renameProfile(
            renameParams,
            ProfileSyncCallback(
                allowAll = allowAll,
                domainId = params.domainId,
                domainUrl = params.domainUrl,
                identifier = identifier,
                wrapper = this,
                delegate = callbackData,
                sdk = sdk
            )
        )
    }
}
