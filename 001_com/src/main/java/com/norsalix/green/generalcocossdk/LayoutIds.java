package com.norsalix.green.generalcocossdk;

/**
 * Each value is its name's hex suffix in decimal: 0x7f0d001d = 2131558429.
 */
public abstract class LayoutIds {
    public static int layout7f0d001d = 2131558429;
    public static int layout7f0d001e = 2131558430;
    public static int layout7f0d00fd = 2131558653;
}
