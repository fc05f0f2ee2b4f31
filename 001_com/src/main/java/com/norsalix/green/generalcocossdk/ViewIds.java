package com.norsalix.green.generalcocossdk;

/**
 * Each value is its name's hex suffix in decimal: 0x7f0a0187 = 2131362183.
 */
public abstract class ViewIds {
    public static int viewId7f0a0187 = 2131362183;
    public static int viewId7f0a023b = 2131362363;
    public static int viewId7f0a0266 = 2131362406;
    public static int viewId7f0a0335 = 2131362613;
    public static int viewId7f0a03a8 = 2131362728;
    public static int viewId7f0a03b7 = 2131362743;
    public static int viewId7f0a03e9 = 2131362793;
    public static int viewId7f0a03ff = 2131362815;
}
