/*
 * Sets up CCPA opt-out state when the app process starts and applies it to Firebase Analytics
 * consent, using the ContentProvider lifecycle only as an early hook. onCreate initialises the
 * opt-out state before it reads the flag, so the consent it applies matches the stored choice.
 * Every data method answers with null or zero rows, so the provider serves nothing.
 */
package com.norsalix.green.generalcocossdk.cmp

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.google.firebase.analytics.FirebaseAnalytics
import unnamed.AnalyticsConsentUtils
import unnamed.AppProcessHelper
import unnamed.ConsentConstants

class CcpaInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // checkNotNull throws IllegalStateException if the provider has no context, so onCreate
        // fails instead of going on with null.
        val provider = checkNotNull(context)
        AppProcessHelper.get().initCcpaOptOut(provider)

        val analyticsInstance = FirebaseAnalytics.getInstance(provider)
        analyticsInstance.setAnalyticsCollectionEnabled(false)
        val analytics = ConsentConstants.get
        AnalyticsConsentUtils.applyConsent(
            analyticsInstance,
            AppProcessHelper.get().isCcpaOptedOut(provider)
        )
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun getType(uri: Uri): String? = null
}
