package com.lansano.otpublishers.headless.Public.DataModel;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.Map;

/**
 * The app's settings for the consent screens: its own typefaces, by the font names the UI data
 * gives, and whether the screens use the SDK instance it hands them.
 */
public class OTConfiguration {
    private final Map<String, Typeface> otTypeFaceMap;
    private final boolean sncOTUIWithBYOUIMethods;

    public OTConfiguration(Map<String, Typeface> otTypeFaceMap, boolean sncOTUIWithBYOUIMethods) {
        this.otTypeFaceMap = otTypeFaceMap != null ? otTypeFaceMap : Collections.<String, Typeface>emptyMap();
        this.sncOTUIWithBYOUIMethods = sncOTUIWithBYOUIMethods;
    }

    /** The app's typeface for the font name, null when it gives none. */
    public Typeface getOtTypeFaceMap(String fontName) {
        return otTypeFaceMap.get(fontName);
    }

    /** The app's own preference center logo, shown when the data is offline; the app gives none. */
    public Drawable getPcLogo() {
        return null;
    }

    /** Whether the banner and preference center save through the app's SDK instance rather than one of their own. */
    public boolean issSncOTUIWithBYOUIMethodsEnabled() {
        return sncOTUIWithBYOUIMethods;
    }
}
