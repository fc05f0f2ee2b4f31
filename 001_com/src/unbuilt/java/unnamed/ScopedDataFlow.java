/*
 * Builds a derived flow from a repository's data and launches a job in the given context as soon
 * as it is constructed. Both arguments must be non-null. The data stream passes through two
 * FlowOperators, the second of which receives this object. A LaunchBlock of kind 12 is then
 * started in a scope built from the context, and pendingRef starts empty.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.CoroutineContext;

public final class ScopedDataFlow {
    public final CoroutineContext context;
    public final DataRepository repository;
    public final AtomicReference pendingRef;
    public final FlowOperator dataFlow;

    public ScopedDataFlow(CoroutineContext ctx, DataRepository repo) {
        ctx.getClass();
        repo.getClass();
        this.context = ctx;
        this.repository = repo;
        this.pendingRef = new AtomicReference();
        DataStream prop1 = repo.getData();
        FlowTransform emitter = new FlowTransform(3, null, (byte) 4);
        FlowOperator filtered = new FlowOperator(prop1, emitter, (byte) 0);
        FlowOperator combined = new FlowOperator(filtered, this, (byte) 2);
        this.dataFlow = combined;
        AppHelpers.launch(AppHelpers.scopeOf(ctx), null, new LaunchBlock(this, null, (byte) 12), 3);
    }
}
