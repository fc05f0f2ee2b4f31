/*
 * Reduces a pointer event to a small action code stored in actionState. With a platform
 * MotionEvent the masked action decides the code. Without one, the list of pointer changes
 * decides. Actions the code does not list leave the state at 0.
 */
package unnamed;

import android.view.MotionEvent;

import java.util.List;

public final class PointerActionState {
    public final List pointers;
    public final PlaybackHolder listener;
    public int actionState;

    public PointerActionState(List list, PlaybackHolder playbackHolder) {
        MotionEvent buttonEvent;
        MotionEvent metaEvent;
        MotionEvent event;
        this.pointers = list;
        this.listener = playbackHolder;
        // The holder's second reference is read as a ShortcutHelper, so a holder built by a
        // constructor that stores something else there fails with ClassCastException.
        if (playbackHolder != null) {
            buttonEvent = (MotionEvent) ((ShortcutHelper) playbackHolder.second).motionEvent;
        } else {
            buttonEvent = null;
        }
        if (buttonEvent != null) {
            buttonEvent.getButtonState();
        }
        if (playbackHolder != null) {
            metaEvent = (MotionEvent) ((ShortcutHelper) playbackHolder.second).motionEvent;
        } else {
            metaEvent = null;
        }
        if (metaEvent != null) {
            metaEvent.getMetaState();
        }
        if (playbackHolder != null) {
            event = (MotionEvent) ((ShortcutHelper) playbackHolder.second).motionEvent;
        } else {
            event = null;
        }
        int i = 0;
        // Without a platform event the changes are checked in list order, and the first one that
        // changed to up gives 2, or changed to down gives 1. A list with neither, including an
        // empty one, gives 3.
        if (event == null) {
            int size = list.size();
            int i2 = 0;
            while (true) {
                if (i2 >= size) {
                    i = 3;
                    break;
                }
                PointerChange change = (PointerChange) list.get(i2);
                if (JobBase.changedToUp(change)) {
                    i = 2;
                    break;
                } else if (JobBase.changedToDown(change)) {
                    i = 1;
                    break;
                } else {
                    i2++;
                }
            }
        } else {
            // By the MotionEvent constants, down and pointer-down give 1, up and pointer-up give
            // 2, move and hover-move give 3, hover-enter gives 4, hover-exit gives 5 and scroll
            // gives 6.
            int actionMasked = event.getActionMasked();
            if (actionMasked == 0) {
                i = 1;
            } else if (actionMasked == 1) {
                i = 2;
            } else if (actionMasked == 2) {
                i = 3;
            } else if (actionMasked != 5) {
                if (actionMasked != 6) {
                    if (actionMasked != 7) {
                        if (actionMasked != 8) {
                            if (actionMasked != 9) {
                                if (actionMasked == 10) {
                                    i = 5;
                                }
                            } else {
                                i = 4;
                            }
                        } else {
                            i = 6;
                        }
                    } else {
                        i = 3;
                    }
                } else {
                    i = 2;
                }
            } else {
                i = 1;
            }
        }
        this.actionState = i;
    }
}
