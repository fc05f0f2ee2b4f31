package com.lansano.otpublishers.headless.UI.UIProperty;

import android.view.View;

/**
 * A close control: d shown ("true"/"false"), e image colour, f visibility, g shown as a link,
 * h its icon, i its text button.
 */
public class c {
    public String d;
    public String e;
    public int f = View.VISIBLE;
    public boolean g;
    public e h = new e();
    public b i = new b();
}
