package com.lansano.otpublishers.headless.cmp.api

import android.content.Context

/** The context the library's data requests run in (NetworkRequestHandler). */
class CmpApiClient(val context: Context)
