package com.lansano.otpublishers.headless.cmp.ui.tv.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** A TV list row, as CmpUtils.applyTvItemColors colours it: texts b, c and d, icon e and background f. */
public class d {
    public TextView b;
    public TextView c;
    public TextView d;
    public ImageView e;
    public View f;
}
