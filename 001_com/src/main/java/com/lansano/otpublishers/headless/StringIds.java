/*
 * Exposes string identifiers as mutable static ints. Twenty-five numbered fields have initial
 * values that repeat the digits in their names, and two named fields are read from the generated
 * R.string class when this class loads.
 */
package com.lansano.otpublishers.headless;

/**
 * Being abstract with only static members, the class cannot be created with new and acts purely as
 * a holder.
 */
public abstract class StringIds {

    public static int STRING_ID_2131951731 = 2131951731;
    public static int STRING_ID_2131951732 = 2131951732;
    public static int STRING_ID_2131951735 = 2131951735;
    public static int STRING_ID_2131951952 = 2131951952;
    public static int STRING_ID_2131951955 = 2131951955;
    public static int STRING_ID_2131951956 = 2131951956;
    public static int STRING_ID_2131951965 = 2131951965;
    public static int STRING_ID_2131951967 = 2131951967;
    public static int STRING_ID_2131951968 = 2131951968;
    public static int STRING_ID_2131951970 = 2131951970;
    public static int STRING_ID_2131951971 = 2131951971;
    public static int STRING_ID_2131951972 = 2131951972;
    public static int STRING_ID_2131951973 = 2131951973;
    public static int STRING_ID_2131951974 = 2131951974;
    public static int STRING_ID_2131951979 = 2131951979;
    public static int STRING_ID_2131951980 = 2131951980;
    public static int STRING_ID_2131951981 = 2131951981;
    public static int STRING_ID_2131951982 = 2131951982;
    public static int STRING_ID_2131951983 = 2131951983;
    public static int STRING_ID_2131951984 = 2131951984;
    public static int STRING_ID_2131951985 = 2131951985;
    public static int STRING_ID_2131951986 = 2131951986;
    public static int STRING_ID_2131952026 = 2131952026;
    public static int STRING_ID_2131952044 = 2131952044;
    public static int STRING_ID_2131952045 = 2131952045;
    /**
     * defaultReason keeps the name of its R.string entry, while POWERED_BY renames ot_powered_by,
     * so callers must use the field names defined here rather than the resource names.
     */
    public static int defaultReason = R.string.defaultReason;
    public static int POWERED_BY = R.string.ot_powered_by;
}
