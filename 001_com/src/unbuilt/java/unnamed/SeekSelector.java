/*
 * Slot in a buffered shared flow, where pendingTime holds the flow index the slot reads from and
 * -1 marks the slot as free.
 */
package unnamed;

public final class SeekSelector extends SharedFlowSlotBase {
    public WaitingContinuation pending;
    public long pendingTime;

    @Override
    public final boolean allocate(SharedFlowBase flow) {
        BufferedSharedFlow sharedFlow = (BufferedSharedFlow) flow;
        // A non-negative pendingTime means the slot is already taken, so allocate fails.
        if (this.pendingTime >= 0) {
            return false;
        }
        long headIndex = sharedFlow.headIndex;
        // minIndex is lowered to headIndex when it is higher, so it never stays above the index
        // just given to this slot.
        if (headIndex < sharedFlow.minIndex) {
            sharedFlow.minIndex = headIndex;
        }
        this.pendingTime = headIndex;
        return true;
    }

    @Override
    public final CoroutineContinuation[] free(SharedFlowBase flow) {
        BufferedSharedFlow sharedFlow = (BufferedSharedFlow) flow;
        long index = this.pendingTime;
        // The slot is reset before releaseSlot is called, and releaseSlot receives the old index
        // and returns the continuations to resume.
        this.pendingTime = -1L;
        this.pending = null;
        return sharedFlow.releaseSlot(index);
    }
}
