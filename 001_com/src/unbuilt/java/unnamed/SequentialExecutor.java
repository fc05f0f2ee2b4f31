/*
 * Runs submitted tasks one at a time, in order, on a delegate executor. Tasks go into a queue
 * whose lock guards all state changes, and a single QueueWorker is submitted to the delegate only
 * when no worker is already pending. workerRunningState tracks the worker's phase; in states 3 and
 * 4, new tasks are only enqueued for the worker that already exists.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Logger;

public final class SequentialExecutor implements Executor {
    public static final Logger logger = Logger.getLogger(SequentialExecutor.class.getName());

    public final ArrayDeque queue = new ArrayDeque<>();
    public int workerRunningState = 1;
    public long workerRunCount = 0L;
    public final QueueWorker workerRunnable = new QueueWorker(this);
    public final Executor executor;

    public SequentialExecutor(Executor executor) {
        this.executor = Preconditions.checkNotNull(executor);
    }

    @Override
    public final String toString() {
        return "SequentialExecutor@" + System.identityHashCode(this) + "{" + executor + "}";
    }

    @Override
    public final void execute(Runnable command) {
        Preconditions.checkNotNull(command);
        long runCount;
        WrappedRunnable task;
        // A new worker is submitted only when the state is neither 3 nor 4; the run count is
        // captured here so the code can tell later whether the worker has moved on.
        synchronized (queue) {
            int state = this.workerRunningState;
            if (state == 4 || state == 3) {
                this.queue.add(command);
                return;
            }
            runCount = this.workerRunCount;
            task = new WrappedRunnable(command, (byte) 2);
            this.queue.add(task);
            this.workerRunningState = 2;
        }

        try {
            this.executor.execute(this.workerRunnable);
        } catch (RuntimeException | Error exception) {
            synchronized (queue) {
                int state = this.workerRunningState;
                // The task is pulled back only while the state is 1 or 2. Any error other than a
                // rejection is rethrown; a rejection is rethrown when the task was removed and
                // swallowed when it was not.
                boolean removed = (state == 1 || state == 2) && this.queue.removeLastOccurrence(task);
                // A rejected submission is swallowed only if the task was taken back out of the queue.
                if (!(exception instanceof RejectedExecutionException) || removed) {
                    throw exception;
                }
                return;
            }
        }

        // The state advances to 3 only if workerRunCount and the state are both unchanged since
        // submission, so a worker that has already started is not overwritten; the unlocked check
        // skips the lock when the state has already moved on.
        if (this.workerRunningState == 2) {
            synchronized (queue) {
                if (this.workerRunCount == runCount && this.workerRunningState == 2) {
                    this.workerRunningState = 3;
                }
            }
        }
    }
}
