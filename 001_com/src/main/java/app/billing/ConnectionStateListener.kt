/*
 * Mirrors the billing connection into a shared flow: true only after setup finishes with response
 * code 0, false on failed setup or disconnect.
 */
package app.billing

import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.flow.MutableStateFlow

class ConnectionStateListener(
    private val connectionState: MutableStateFlow<Boolean>
) : BillingClientStateListener {
    override fun onBillingSetupFinished(result: BillingResult) {
        connectionState.value = result.responseCode == 0
    }

    override fun onBillingServiceDisconnected() {
        connectionState.value = false
    }
}
