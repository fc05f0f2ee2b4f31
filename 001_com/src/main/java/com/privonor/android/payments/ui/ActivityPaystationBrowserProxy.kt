/*
 * Hands a payment URL to a custom tab or external browser and reports the outcome to the caller.
 * onCreate arms a one-shot launch, the first onResume performs it, a later onResume with no
 * redirect finishes as cancelled, and a redirect delivered to onNewIntent finishes as completed.
 */
package com.privonor.android.payments.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import browser.BrowserUtils
import payment.PaymentUi

/**
 * Proxies payment URL to an installed browser app.
 */
internal class ActivityPaystationBrowserProxy : PaystationBaseActivity() {

    private lateinit var url: String
    /**
     * Set only on a fresh start, so a recreated activity cancels on its next resume and never
     * reads the unset url.
     */
    private var launchPending = false

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        val providedUrl = intent.getStringExtra("url") ?: run {
            finish()
            return
        }
        if (savedInstanceState == null) {
            launchPending = true
            url = providedUrl
        }
    }

    override fun onResume() {
        super.onResume()
        if (isFinishing) {
            return
        }
        if (launchPending) {
            // Prefer a custom tab when available, otherwise hand off to the browser.
            if (BrowserUtils.isCustomTabsAvailable(this)) {
                BrowserUtils.openInCustomTab(this, url)
            } else {
                BrowserUtils.openInBrowser(this, url)
            }
            // Cleared so the resume after returning from the browser falls through to the cancel
            // result.
            launchPending = false
            return
        }
        finishWithResult(Activity.RESULT_CANCELED, PaymentUi.Result(PaymentUi.Status.CANCELLED, null))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val data = intent?.data ?: run {
            finish()
            return
        }
        // May be null when the redirect lacks invoice_id, yet the result still reports COMPLETED.
        val invoiceId = data.getQueryParameter("invoice_id")
        finishWithResult(
            Activity.RESULT_OK,
            PaymentUi.Result(
                PaymentUi.Status.COMPLETED,
                invoiceId,
            ),
        )
    }

    private fun finishWithResult(resultCode: Int, result: PaymentUi.Result) {
        val data = Intent().apply {
            putExtra("result", result)
        }
        setResult(resultCode, data)
        finish()
    }

    companion object {
        fun isPaystationAvailable(context: Context): Boolean {
            return BrowserUtils.isBrowserAvailable(context) || BrowserUtils.isCustomTabsAvailable(context)
        }
    }
}
