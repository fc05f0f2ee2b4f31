package unnamed;

import android.view.View;

import com.lansano.otpublishers.headless.UI.UIProperty.d;

/**
 * One text of the consent UI data as the single-letter screens and CmpUiDataBuilder keep it:
 * content, colour, font (a d made for fonts), alignment code, visibility and its "true"/"false" flags.
 */
public class TextProperties {
    public String text;
    public String textColor;
    public d fontProperty = new d((byte) 1);
    public int visibility = View.VISIBLE;
    public String visibleFlag;
    public String show;
    public String textAlign;
    public String textAlignment;
}
