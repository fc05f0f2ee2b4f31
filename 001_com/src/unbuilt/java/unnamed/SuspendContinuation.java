/*
 * Continuation that, when resumed, stores the result, sets the top bit of continuationState and
 * re-enters SuspendOwner.resume with itself as the continuation.
 */
package unnamed;

public final class SuspendContinuation extends Continuation3
{
	public SuspendOwner cache;
	public Object suspendResult;
	public int continuationState;
	public final SuspendOwner astKeyReference;
	
	public SuspendContinuation(SuspendOwner journey, Continuation2 continuation)
	{
		super(continuation);
		this.astKeyReference = journey;
	}
	
	@Override
	public final Object invokeSuspend(Object data)
	{
		this.suspendResult = data;
		this.continuationState |= Integer.MIN_VALUE;
		return SuspendOwner.resume(this.astKeyReference, null, this);
	}
}
