/*
 * Holds integer identifiers for view layouts in public static fields, so other code can read a
 * layout id by field name instead of naming R.layout directly. The numbered fields store the
 * literal integer that their own names carry, while the named fields are set from the generated R
 * class when this class is first loaded. No field is final, so any caller may reassign one. Every
 * later reader then sees the new value, because non-final statics are read at run time rather than
 * copied into callers at compile time.
 */
package com.lansano.otpublishers.headless;

/**
 * Declared abstract and holding only static members, so it cannot be instantiated with new and
 * serves purely as a namespace for the fields below.
 */
public abstract class LayoutIds {
    /**
     * The digits in each numbered field's name repeat its initial value, so changing one of these
     * fields means keeping the name and the value in step for the name to stay an accurate label.
     */
    public static int LAYOUT_ID_2131558478 = 2131558478;
    public static int LAYOUT_ID_2131558480 = 2131558480;
    public static int LAYOUT_ID_2131558481 = 2131558481;
    public static int LAYOUT_ID_2131558482 = 2131558482;
    public static int LAYOUT_ID_2131558483 = 2131558483;
    public static int LAYOUT_ID_2131558484 = 2131558484;
    public static int LAYOUT_ID_2131558485 = 2131558485;
    public static int LAYOUT_ID_2131558486 = 2131558486;
    public static int LAYOUT_ID_2131558487 = 2131558487;
    public static int LAYOUT_ID_2131558488 = 2131558488;
    public static int LAYOUT_ID_2131558584 = 2131558584;
    public static int LAYOUT_ID_2131558585 = 2131558585;
    public static int LAYOUT_ID_2131558586 = 2131558586;
    public static int LAYOUT_ID_2131558587 = 2131558587;
    public static int LAYOUT_ID_2131558588 = 2131558588;
    public static int LAYOUT_ID_2131558589 = 2131558589;
    public static int LAYOUT_ID_2131558590 = 2131558590;
    public static int LAYOUT_ID_2131558591 = 2131558591;
    public static int LAYOUT_ID_2131558593 = 2131558593;
    public static int LAYOUT_ID_2131558594 = 2131558594;
    public static int LAYOUT_ID_2131558595 = 2131558595;
    public static int LAYOUT_ID_2131558597 = 2131558597;
    public static int LAYOUT_ID_2131558598 = 2131558598;
    public static int LAYOUT_ID_2131558599 = 2131558599;
    public static int LAYOUT_ID_2131558601 = 2131558601;
    public static int LAYOUT_ID_2131558602 = 2131558602;
    public static int LAYOUT_ID_2131558603 = 2131558603;
    public static int LAYOUT_ID_2131558604 = 2131558604;
    public static int LAYOUT_ID_2131558606 = 2131558606;
    public static int LAYOUT_ID_2131558607 = 2131558607;
    public static int LAYOUT_ID_2131558608 = 2131558608;
    public static int LAYOUT_ID_2131558609 = 2131558609;
    public static int LAYOUT_ID_2131558611 = 2131558611;
    public static int LAYOUT_ID_2131558612 = 2131558612;
    public static int LAYOUT_ID_2131558613 = 2131558613;
    public static int LAYOUT_ID_2131558614 = 2131558614;
    public static int LAYOUT_ID_2131558615 = 2131558615;
    public static int LAYOUT_ID_2131558616 = 2131558616;
    public static int LAYOUT_ID_2131558617 = 2131558617;
    public static int LAYOUT_ID_2131558618 = 2131558618;
    public static int LAYOUT_ID_2131558619 = 2131558619;
    public static int LAYOUT_ID_2131558620 = 2131558620;
    public static int LAYOUT_ID_2131558621 = 2131558621;
    public static int LAYOUT_ID_2131558622 = 2131558622;
    public static int LAYOUT_ID_2131558623 = 2131558623;
    public static int LAYOUT_ID_2131558624 = 2131558624;
    public static int LAYOUT_ID_2131558625 = 2131558625;
    public static int LAYOUT_ID_2131558626 = 2131558626;
    public static int LAYOUT_ID_2131558627 = 2131558627;
    public static int LAYOUT_ID_2131558628 = 2131558628;
    public static int LAYOUT_ID_2131558629 = 2131558629;
    public static int LAYOUT_ID_2131558630 = 2131558630;
    public static int LAYOUT_ID_2131558631 = 2131558631;

    /** Layouts of the consent screens, under the names the screens use. */
    public static int iabIllustrationDetailsFragment = R.layout.ot_iab_illustrations_details_fragment;
    public static int illustration_purpose_item = R.layout.illustration_purpose_item;
    public static int UC_PURPOSES = R.layout.ot_uc_purposes;
    public static int vendor_purpose_item = R.layout.vendor_purpose_item;

    /** Layouts of the TV vendor and SDK lists, details and filters. */
    public static int vendor_list_tvfragment = R.layout.vendor_list_tvfragment;
    /**
     * Java field names are case-sensitive, so callers must use this camel-case spelling exactly,
     * even though most neighbouring fields use snake case.
     */
    public static int vendorDetailsTvFragment = R.layout.ot_vendor_details_tv;
    public static int vendor_qrcode = R.layout.vendor_qrcode;
    public static int tv_purpose_filter = R.layout.ot_tv_filter;
    /**
     * Both filter fields start from the same R.layout.ot_tv_filter value but are separate
     * variables, so reassigning one leaves the other at the original layout.
     */
    public static int tv_vendor_list_filter = R.layout.ot_tv_filter;
    public static int list_item_tv_wcag = R.layout.list_item_tv_wcag;

    /** Layouts of the TV container, banner, preference center and group detail. */
    public static int tvConsentDialog = R.layout.ot_tv_consent_dialog;
}
