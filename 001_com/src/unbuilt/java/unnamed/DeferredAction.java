/*
 * Runnable whose kind byte picks one of two deferred actions. A value of 0 hides the shared
 * Cocos2dxEditBox instance, and any other value loads EmojiManager inside a named trace section.
 */
package unnamed;

import android.os.Trace;

import org.cocos2dx.lib.Cocos2dxEditBox;

public final class DeferredAction implements Runnable {
    public final byte kind;

    public DeferredAction(byte kind) {
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                Cocos2dxEditBox.sThis.hide();
                return;
            default:
                try {
                    int level = TraceConfig.level;
                    Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    // Loading is skipped when EmojiManager is not configured. The finally block
                    // ends the trace section even if load throws, keeping begin and end paired.
                    if (EmojiManager.isConfigured()) {
                        EmojiManager.get().load();
                    }
                    return;
                } finally {
                    int level2 = TraceConfig.level;
                    Trace.endSection();
                }
        }
    }
}
