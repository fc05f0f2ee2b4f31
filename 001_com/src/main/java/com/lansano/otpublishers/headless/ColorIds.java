package com.lansano.otpublishers.headless;

/** Colours of the consent screens, under the names the screens use. */
public abstract class ColorIds {
    public static int BUTTON_TEXT = R.color.ot_button_text;
    public static int BUTTON_BACKGROUND = R.color.ot_button_background;
}
