package com.norsalix.green.generalcocossdk;

/**
 * The resource ids of the views the overlay and the GDPR dialog look up, as res/values/public_*.xml
 * fixes them: exoBack = 0x7f0a0187 = 2131362183.
 */
public abstract class ViewIds {
    public static int exoBack = 2131362183;
    public static int gdprBody = 2131362363;
    public static int gdprButtons = 2131362406;
    public static int playerView = 2131362613;
    public static int skipButton = 2131362728;
    public static int speedOverlay = 2131362743;
    public static int gdprTitle = 2131362793;
    public static int gdprButtonText = 2131362815;
}
