/*
 * Maps the names that screens use for themes, dialog styles and window animations onto style
 * identifiers held in mutable static ints. Several names share one value: five resolve to
 * R.style.OTTvTheme, three to OTTvSheetTheme and four to OTTvWindowAnimation, so one screen can be
 * restyled by reassigning only its own field.
 */
package com.lansano.otpublishers.headless;

public abstract class OTStyleResources {

    /**
     * As in the other identifier holders, each numbered field starts at the integer spelled in its
     * name.
     */
    public static int STYLE_ID_2132017516 = 2132017516;
    public static int STYLE_ID_2132017518 = 2132017518;
    public static int STYLE_ID_2132017520 = 2132017520;
    public static int STYLE_ID_2132017791 = 2132017791;

    /** Themes of the consent screens, under the names the screens use. */
    public static int THEME = R.style.OTSdkTheme;
    /**
     * THEME and sdkTheme are independent copies of R.style.OTSdkTheme, so changing one does not
     * change the other.
     */
    public static int sdkTheme = R.style.OTSdkTheme;

    /** Themes, sheet styles and window animations of the TV lists, details and filters. */
    public static int dialogTheme = R.style.OTTvTheme;
    public static int customTheme = R.style.OTTvTheme;
    public static int ot_tv_filter_theme = R.style.OTTvTheme;
    public static int filter_theme_override = R.style.OTTvTheme;
    public static int ACCESSIBLE_VENDOR_LIST_BOTTOM_SHEET_THEME = R.style.OTTvTheme;
    public static int VENDOR_LIST_BOTTOM_SHEET_THEME = R.style.OTTvSheetTheme;
    public static int ot_tv_filter_dialog_style = R.style.OTTvSheetTheme;
    public static int filter_dialog_style = R.style.OTTvSheetTheme;
    public static int dialogAnimation = R.style.OTTvWindowAnimation;
    public static int ACCESSIBLE_VENDOR_LIST_SLIDE_FADE_ANIMATION = R.style.OTTvWindowAnimation;
    public static int ot_tv_filter_animation = R.style.OTTvWindowAnimation;
    public static int filter_slide_animation = R.style.OTTvWindowAnimation;
}
