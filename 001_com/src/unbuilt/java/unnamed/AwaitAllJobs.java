/*
 * Suspends a coroutine until every Deferred in jobs completes. awaitAll starts each job and
 * attaches a completion handler node to it. All the nodes then share one handle that disposes them
 * together.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.Unit;

public final class AwaitAllJobs {
    /**
     * The updater finds the field by its exact name and needs it to be a volatile int. Renaming or
     * retyping the field fails when the class loads.
     */
    public static final AtomicIntegerFieldUpdater notCompletedCountUpdater = AtomicIntegerFieldUpdater.newUpdater(AwaitAllJobs.class,
            "notCompletedCount$volatile");
    public final Deferred[] jobs;

    private volatile int notCompletedCount$volatile;

    public AwaitAllJobs(Deferred[] jobs) {
        this.jobs = jobs;
        // The count starts at the number of jobs, so an empty array begins at zero.
        this.notCompletedCount$volatile = jobs.length;
    }

    public final Object awaitAll(ContinuationImpl continuationImpl) {
        CancellableContinuation cancellable = new CancellableContinuation(1, IntrinsicsUtil.intercepted(continuationImpl));
        cancellable.initCancellability();
        Deferred[] deferredArr = this.jobs;
        int length = deferredArr.length;
        AwaitNode[] awaitNodeArr = new AwaitNode[length];
        for (int index = 0; index < length; index++) {
            Deferred deferred = deferredArr[index];
            ((StartableJob) deferred).start();
            AwaitNode awaitNode = new AwaitNode(this, cancellable);
            awaitNode.invokeOnCompletion = JobScheduler.invokeOnCompletion(deferred, true, awaitNode);
            Unit unit = Unit.INSTANCE;
            awaitNodeArr[index] = awaitNode;
        }
        // The shared handle needs the complete node array, so it is built and published only after
        // every node exists.
        DisposeAllHandle disposeAllHandle = new DisposeAllHandle(awaitNodeArr);
        for (int index = 0; index < length; index++) {
            AwaitNode node = awaitNodeArr[index];
            UnsafeAccess.UNSAFE.putObjectVolatile(node, AwaitNode.handleOffset, disposeAllHandle);
        }
        // While the continuation still holds a ResultHolder, the handlers are disposed on
        // cancellation. Otherwise they are disposed at once.
        if (cancellable.getResult() instanceof ResultHolder) {
            cancellable.invokeOnCancellation(disposeAllHandle);
        } else {
            disposeAllHandle.dispose();
        }
        // Returns either the suspension marker or the resumed value, or throws the stored failure.
        Object orThrow = cancellable.getOrThrow();
        CoroutineSingletons gotError = CoroutineSingletons.COROUTINE_SUSPENDED;
        return orThrow;
    }
}
