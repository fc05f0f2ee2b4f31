/*
 * A two-argument function whose behaviour depends on kind. Four kinds copy one header name and its
 * values into the receiving builder, and two of those skip a single header name. Kind 2 folds over
 * the elements of a coroutine context, counting those that match the collector's collection
 * context and checking that emissions come from the expected job.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import okhttp3.Request;

public final class FunctionAdapter implements Function2 {
    public final byte kind;
    public final Object target;

    public FunctionAdapter(Object obj, byte b) {
        this.kind = b;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object arg1, Object arg2) {
        byte b = this.kind;
        Object receiver = this.target;
        switch (b) {
            case 0: {
                HeadersBuilder headersBuilder = (HeadersBuilder) receiver;
                String key = (String) arg1;
                List values = (List) arg2;
                List rules = HeaderRules.names;
                // Content-Encoding is matched without regard to case and left out of the copy;
                // every other name keeps its full list of values.
                if (!key.equalsIgnoreCase("Content-Encoding")) {
                    headersBuilder.appendAll(key, values);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Request.Builder builder = (Request.Builder) receiver;
                String name = (String) arg1;
                String value = (String) arg2;
                List rules = HeaderRules.names;
                // This comparison is case-sensitive, so only the exact spelling Content-Length is
                // dropped; each call adds a single value.
                if (!name.equals("Content-Length")) {
                    builder.addHeader(name, value);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                CheckedCollector collector = (CheckedCollector) receiver;
                // Running total of matching elements so far, or Integer.MIN_VALUE once an element
                // has failed to match.
                int intValue = ((Integer) arg1).intValue();
                CoroutineContext.Element element = (CoroutineContext.Element) arg2;
                CoroutineContext.Key key = element.getKey();
                // Every element is looked up by its key in the context the collector was created
                // with.
                CoroutineContext.Element current = collector.collectContext.get(key);
                if (key == JobKeyHolder.KEY) {
                    CoroutineJob expected = (CoroutineJob) current;
                    CoroutineJob job = (CoroutineJob) element;
                    // walk up through scoped coroutines until the expected job is reached
                    while (true) {
                        CoroutineJob parent = null;
                        if (job == null) {
                            job = null;
                            break;
                        }
                        if (job == expected || !(job instanceof ScopedCoroutine)) {
                            break;
                        }
                        ScopedCoroutine scoped = (ScopedCoroutine) job;
                        // The parent handle is read with a volatile load at a fixed field offset,
                        // so a handle set on another thread is seen; a null handle ends the walk
                        // with job set to null.
                        ChildLink handle = (ChildLink) UnsafeAccess.UNSAFE.getObjectVolatile(scoped, StartableJob.PARENT_HANDLE_OFFSET);
                        if (handle != null) {
                            parent = handle.getParent();
                        }
                        job = parent;
                    }
                    // The check fails when the walk stops at a non-scoped job other than the
                    // expected one, or runs out of parents while a job was expected; when both are
                    // null it passes.
                    if (job != expected) {
                        throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + job + ", expected child of " + expected + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString());
                    }
                    // The job element is counted only when the collection context had a job too.
                    if (expected != null) {
                        intValue++;
                    }
                } else if (element != current) {
                    intValue = Integer.MIN_VALUE;
                } else {
                    intValue++;
                }
                return Integer.valueOf(intValue);
            }
            case 3: {
                NsdkLogger nsdkLogger = (NsdkLogger) receiver;
                String key = (String) arg1;
                List values = (List) arg2;
                // Kind 3 appends every value under the key to the logger, with no name skipped.
                nsdkLogger.appendAll(key, values);
                return Unit.INSTANCE;
            }
            default: {
                HttpRequestData request = (HttpRequestData) receiver;
                String key = (String) arg1;
                List values = (List) arg2;
                // Any other kind appends into the request's headers, again with no name skipped.
                request.headers.appendAll(key, values);
                return Unit.INSTANCE;
            }
        }
    }
}
