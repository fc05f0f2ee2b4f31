/*
 * Parses a color string with Color.parseColor and returns defaultColor for null, empty or
 * unparseable input; for example "#FF0000" gives opaque red and "red?" gives the default.
 */
package com.lansano.otpublishers.headless.cmp.ui;

import android.graphics.Color;

public abstract class ColorParser {

    public static int parseColorOrDefault(int defaultColor, String label) {
        try {
            String sanitizedLabel = (label != null && label.length() > 0) ? label : null;
            return sanitizedLabel != null ? Color.parseColor(sanitizedLabel) : defaultColor;
        } catch (IllegalArgumentException ignored) {
            return defaultColor;
        }
    }
}
