/*
 * Layout parameters that carry two margin values and four flags on top of BaseLayoutParams. Every
 * constructor only forwards to the matching super constructor, leaving the added fields at zero
 * and false.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class SizedLayoutParams extends BaseLayoutParams {

	public int horizontalMargin;
	public int verticalMargin;
	public boolean isEnabled;
	public boolean isLocked;
	public boolean isAnimated;
	public boolean isHidden;

	public SizedLayoutParams(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public SizedLayoutParams(int width, int height) {
		super(width, height);
	}

	public SizedLayoutParams(ViewGroup.LayoutParams source) {
		super(source);
	}
}
