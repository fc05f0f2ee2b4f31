/*
 * Turns the upload work's state into a true or false answer for the callback. A missing state and
 * states that are not finished are ignored. SUCCEEDED answers true only when the gate flag is set;
 * otherwise it marks a request as pending and posts the delayed runnable on the session handler
 * after 2000 ms, so the check can happen again. Any other finished state answers false.
 */
package unnamed;

import android.os.Handler;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import kotlin.jvm.functions.Function0;

public final class RequestResultHandler implements Observer<WorkInfo> {
    public final CompletionFlag gateFlag;
    public final CompletionFlag pendingFlag;
    public final SessionState callbackHolder;
    public final SessionCleanup delayedRunnable;
    public final ConsentResultCallback resultCallback;

    public RequestResultHandler(CompletionFlag ef, CompletionFlag pf, SessionState ch, SessionCleanup dr, ConsentResultCallback cb) {
        this.gateFlag = ef;
        this.pendingFlag = pf;
        this.callbackHolder = ch;
        this.delayedRunnable = dr;
        this.resultCallback = cb;
    }

    @Override
    public final void onChanged(WorkInfo result) {
        WorkInfo payload = result;
        if (payload == null) {
            return;
        }
        WorkInfo.State code = payload.getState();
        if (code == null) {
            return;
        }
        boolean valid = code.isFinished();
        if (!valid) {
            return;
        }
        SessionState sessionState = this.callbackHolder;
        ConsentResultCallback callback = this.resultCallback;
        if (code == WorkInfo.State.SUCCEEDED) {
            boolean goodResponse = this.gateFlag.value;
            if (goodResponse) {
                // Before either answer, the session's pending cleanup is run once and cleared, so
                // a second result cannot run it again.
                Function0 pending = (Function0) sessionState.unregister;
                if (pending != null) {
                    pending.invoke();
                }
                sessionState.unregister = null;
                Boolean trueVal = Boolean.TRUE;
                callback.invoke(trueVal);
                return;
            }
            // Not ready yet: retry after a delay
            this.pendingFlag.value = true;
            Handler handler = (Handler) sessionState.mainHandler;
            Runnable delayed = this.delayedRunnable;
            handler.postDelayed(delayed, 2000L);
            return;
        }
        Function0 pending = (Function0) sessionState.unregister;
        if (pending != null) {
            pending.invoke();
        }
        sessionState.unregister = null;
        Boolean falseVal = Boolean.FALSE;
        callback.invoke(falseVal);
    }
}
