/*
 * Holds one target object and one int so that several unrelated follow-up actions can be posted as
 * a Runnable. Kind picks the action and decides what the target is cast to. Kinds 0 to 3 use the
 * int as a result, a displayed count, a download task id or a list position. Every other kind
 * passes it to a cancel call on a foreground service.
 */
package unnamed;

import androidx.work.impl.foreground.SystemForegroundService;

import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxDownloader;
import org.cocos2dx.okhttp3.Call;

public final class DeferredTask implements Runnable {
    public final byte kind;
    public final Object target;
    public final int value;

    public DeferredTask(Object holder, int value, byte kind) {
        this.kind = kind;
        this.target = holder;
        this.value = value;
    }

    public final void run() {
        switch (kind) {
            case 0:
                IntResultCallback continuation = (IntResultCallback) ((AgeSignalsHolder) target).callback;
                // With no callback set, the value is dropped.
                if (continuation != null) {
                    continuation.onResult(value);
                }
                break;
            case 1: {
                Cocos2dxActivity activity = ((org.cocos2dx.lib.b) target).c;
                if (activity.mJSBInvocationTextView != null) {
                    activity.mJSBInvocationTextView.setText("JSB: " + value);
                }
                break;
            }
            case 2: {
                Cocos2dxDownloader downloader = (Cocos2dxDownloader) target;
                Iterator iterator = downloader._taskMap.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<Object, Call> entry = (Map.Entry) iterator.next();
                    Object key = entry.getKey();
                    Call task = (Call) entry.getValue();
                    // Keys are matched by parsing their string form as an int, so a non-numeric
                    // key throws NumberFormatException here.
                    if (task != null && Integer.parseInt(key.toString()) == value) {
                        task.cancel();
                        downloader._taskMap.remove(Integer.valueOf(value));
                        downloader.runNextTaskIfExists();
                        // Returning right after the map is modified means the iterator is never
                        // advanced again, and only the first matching task is cancelled.
                        return;
                    }
                }

                return;
            }
            case 3:
                ListPanel workspace = (ListPanel) target;
                workspace.listView.smoothScrollToPosition(value);
                return;
            default:
                SystemForegroundService service = (SystemForegroundService) target;
                service.e.cancel(value);
        }

    }
}
