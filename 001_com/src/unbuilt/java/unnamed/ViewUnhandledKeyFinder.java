/*
 * Walks a view tree looking for views that carry listeners under the tag_unhandled_key_listeners
 * tag, and considers only views present in attachedViews. The recursion visits children before a
 * view's own listeners.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

import puzzle.merge.hotel.empire.R;

public final class ViewUnhandledKeyFinder {
    public static final ArrayList pendingListeners = new ArrayList<>();
    public WeakHashMap attachedViews;
    public SparseArray tagListeners;
    public WeakReference rootView;

    public final View findUnhandledKeyTarget(View root) {
        // A null map, or a root missing from it, ends the search at once with null, so the subtree
        // of a missing view is never visited.
        WeakHashMap attachedViews = this.attachedViews;
        if (attachedViews != null && attachedViews.containsKey(root)) {
            // Children are searched last to first before the view itself
            if (root instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) root;
                for (int childCount = viewGroup.getChildCount() - 1; childCount >= 0; childCount--) {
                    View unhandledKeyTarget = findUnhandledKeyTarget(viewGroup.getChildAt(childCount));
                    if (unhandledKeyTarget != null) {
                        return unhandledKeyTarget;
                    }
                }
            }
            ArrayList arrayList = (ArrayList) root.getTag(R.id.tag_unhandled_key_listeners);
            if (arrayList != null) {
                int last = arrayList.size() - 1;
                if (last >= 0) {
                    // Only the last listener in the tag list is touched, and getClass throws if it
                    // is null before UnhandledKeyDispatch.dispatch runs. Every path through the
                    // method returns null.
                    arrayList.get(last).getClass();
                    UnhandledKeyDispatch.dispatch();
                }
            }
        }
        return null;
    }
}
