package com.privonor.android.payments.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * Base activity for Paystation screens.
 */
internal abstract class PaystationBaseActivity : AppCompatActivity() {

    companion object
}
