package com.norsalix.green.generalcocossdk;

/**
 * The resource ids of the layouts the overlay and the GDPR dialog inflate, as res/values/public_*.xml
 * fixes them: gdprButton = 0x7f0d001d = 2131558429.
 */
public abstract class LayoutIds {
    public static int gdprButton = 2131558429;
    public static int gdprDialog = 2131558430;
    public static int videoPlayerLayout = 2131558653;
}
