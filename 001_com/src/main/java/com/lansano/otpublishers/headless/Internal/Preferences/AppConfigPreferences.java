/*
 * Hands CmpPreferenceFactory a fixed store name and MODE_PRIVATE, so this configuration store
 * stays private to the app.
 */
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.Context;

public final class AppConfigPreferences extends CmpPreferenceFactory {

    public AppConfigPreferences(final Context context) {
        super(
                context,
                "OT_SDK_APP_CONFIGURATION",
                Context.MODE_PRIVATE
        );
    }
}
