/*
 * Abstract ConstraintLayout base for bound views. Its only constructor passes a null Context and
 * null attributes to the superclass.
 */
package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;

abstract public class BaseConstraintLayout extends ConstraintLayout implements BoundView {

    public static final int DEFAULT_STATE = 0;

    protected BaseConstraintLayout() {
        super(null, null);
    }

}
