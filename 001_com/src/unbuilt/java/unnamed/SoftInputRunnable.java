/*
 * Runnable that acts on one view, chosen by kind. A value of 0 asks the input method manager to
 * show the soft keyboard for the view, and any other value passes the view to w6$a.c.
 */
package unnamed;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ironsource.w6$a;

public final class SoftInputRunnable implements Runnable {
    public final byte kind;
    public final View view;

    public SoftInputRunnable(View view, byte kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                View view = this.view;
                ((InputMethodManager) ContextColorHelper.getSystemService(view.getContext(), InputMethodManager.class)).showSoftInput(view, 1);
                return;
            default:
                w6$a.c(this.view);
                return;
        }
    }
}
