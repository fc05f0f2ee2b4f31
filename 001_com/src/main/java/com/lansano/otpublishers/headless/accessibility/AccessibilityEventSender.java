/*
 * Sends one spoken announcement through an AccessibilityManager when run, so it can be posted to a
 * handler or executor and fire later; the text, manager and mode are fixed at construction.
 */
package com.lansano.otpublishers.headless.accessibility;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

public final class AccessibilityEventSender implements Runnable {
    public final byte mode;
    public final String text;
    public final AccessibilityManager manager;

    public AccessibilityEventSender(String text, AccessibilityManager manager, byte mode) {
        this.mode = mode;
        this.text = text;
        this.manager = manager;
    }

    // 16384 is AccessibilityEvent.TYPE_ANNOUNCEMENT
    @Override
    public final void run() {
        // Mode 0 null-checks the text through getClass(), obtains a blank event and sets its type
        // afterwards, adding only the text; every other mode obtains the event already typed and
        // also copies the text into the content description.
        switch (this.mode) {
            case 0: {
                String message = this.text;
                message.getClass();
                AccessibilityEvent event = AccessibilityEvent.obtain();
                event.setEventType(16384);
                event.getText().add(message);
                this.manager.sendAccessibilityEvent(event);
                return;
            }
            case 1: {
                AccessibilityEvent event = AccessibilityEvent.obtain(16384);
                event.getText().add(this.text);
                event.setContentDescription(this.text);
                this.manager.sendAccessibilityEvent(event);
                return;
            }
            default: {
                AccessibilityEvent event = AccessibilityEvent.obtain(16384);
                event.getText().add(this.text);
                event.setContentDescription(this.text);
                this.manager.sendAccessibilityEvent(event);
                return;
            }
        }
    }
}
