package com.lansano.otpublishers.headless;

/** Dimensions of the consent screens, under the names the screens use. */
public abstract class Dimens {
    public static int ot_tv_filter_width = R.dimen.ot_tv_filter_width;
    public static int filter_panel_width = R.dimen.ot_tv_filter_width;
    public static int qrcode_dialog_width = R.dimen.ot_tv_qrcode_width;
}
