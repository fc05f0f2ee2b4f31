/*
 * Holds 29 int ids in public static fields. Each value is the hex suffix of its field name written
 * in decimal, so drawableId7f08015a holds 0x7f08015a, which is 2131231066.
 */
package com.norsalix.green.generalcocossdk;

/**
 * The fields are not final, so they are not compile-time constants: readers get the value current
 * at run time rather than one copied in when they were compiled.
 */
public abstract class DrawableIds {
    public static int drawableId7f08015a = 2131231066;
    public static int drawableId7f08015b = 2131231067;
    public static int drawableId7f08015c = 2131231068;
    public static int drawableId7f08015d = 2131231069;
    public static int drawableId7f08015e = 2131231070;
    public static int drawableId7f08015f = 2131231071;
    public static int drawableId7f080160 = 2131231072;
    public static int drawableId7f080161 = 2131231073;
    public static int drawableId7f080162 = 2131231074;
    public static int drawableId7f080163 = 2131231075;
    public static int drawableId7f080164 = 2131231076;
    public static int drawableId7f080165 = 2131231077;
    public static int drawableId7f080166 = 2131231078;
    public static int drawableId7f080167 = 2131231079;
    public static int drawableId7f080168 = 2131231080;
    public static int drawableId7f080169 = 2131231081;
    public static int drawableId7f08016a = 2131231082;
    public static int drawableId7f08016b = 2131231083;
    public static int drawableId7f08016c = 2131231084;
    public static int drawableId7f08016d = 2131231085;
    public static int drawableId7f08016e = 2131231086;
    public static int drawableId7f08016f = 2131231087;
    public static int drawableId7f080170 = 2131231088;
    public static int drawableId7f080171 = 2131231089;
    public static int drawableId7f080172 = 2131231090;
    public static int drawableId7f080173 = 2131231091;
    public static int drawableId7f080174 = 2131231092;
    public static int drawableId7f080175 = 2131231093;
    /**
     * Last of an unbroken run: each field is one above the field before it, so this value,
     * 2131231094, is 28 above the first.
     */
    public static int drawableId7f080176 = 2131231094;
}
