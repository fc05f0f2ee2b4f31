package com.lansano.otpublishers.headless.UI.adapter

/** A screen whose list shows stored consent and is drawn again when that changes. */
interface AdapterRefreshListener {
    fun refreshAdapter()
}
