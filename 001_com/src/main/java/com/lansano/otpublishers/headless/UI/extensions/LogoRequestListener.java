/*
 * Glide request listener that carries a logo name and URL so that each load outcome is written to
 * the debug log at level 3 (Log.DEBUG).
 */
package com.lansano.otpublishers.headless.UI.extensions;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;

public final class LogoRequestListener implements RequestListener<Drawable> {

    public final String logoName;

    public final String logoUrl;

    public LogoRequestListener(String inLogoName, String inLogoUrl) {

        logoName = inLogoName;
        logoUrl = inLogoUrl;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                @NonNull Target<Drawable> target, boolean isFirstResource) {

        OTLogger.log("OneTrust", 3, "Logo shown for " + logoName + " failed for url " + logoUrl);
        // Returning false lets Glide carry on with its normal handling, showing any error drawable
        // on failure or the loaded drawable on success; true would mean the listener handled the
        // target itself.
        return false;
    }

    @Override
    public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {

        OTLogger.log("OneTrust", 3, "Logo shown for " + logoName + " for url " + logoUrl);
        return false;
    }
}
