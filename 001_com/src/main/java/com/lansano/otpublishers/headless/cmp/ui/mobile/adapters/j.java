package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters;

import android.widget.TextView;

/** A vendor row's texts, which CmpUtils.applyAdapterColors aligns as the vendor name. */
public class j {
    public TextView b;
    public TextView c;
    public TextView d;
    public TextView e;
    public TextView f;
    public TextView g;
    public TextView h;
    public TextView i;
    public TextView j;
}
