/*
 * Gives access to a layout's children by index, their decorated start and end positions, and the
 * container's start and end after padding.
 */
package unnamed;

import android.view.View;

public interface ChildViewHelper {
    int getDecoratedEnd(View view);

    View getChildAt(int index);

    int getDecoratedStart(View view);

    int getEndAfterPadding();

    int getStartAfterPadding();
}
