package com.lansano.otpublishers.headless;

/**
 * Holds IDs of type 0x14. For example, 2132017516 is 0x7F14016C, which is entry 0x016C. The fields
 * are non-final statics, not compile-time constants.
 */
public abstract class OTStyleResources {

    public static int STYLE_ID_2132017516 = 2132017516;
    public static int STYLE_ID_2132017518 = 2132017518;
    public static int STYLE_ID_2132017520 = 2132017520;
    public static int STYLE_ID_2132017791 = 2132017791;

    /** Themes of the consent screens, under the names the screens use. */
    public static int THEME = R.style.OTSdkTheme;
    public static int sdkTheme = R.style.OTSdkTheme;
}
