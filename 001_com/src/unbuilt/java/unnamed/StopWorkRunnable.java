/*
 * Stops one unit of work for a token and logs whether it was reported stopped. In foreground mode
 * the worker is looked up under the processor's lock and interrupted directly with the stop
 * reason. Otherwise the processor's stopWork takes both the token and the reason.
 */
package unnamed;

public final class StopWorkRunnable implements Runnable {
	public final WorkProcessor processor;
	public final StartStopToken token;
	public final boolean stopInForeground;
	public final int reason;

	public StopWorkRunnable(WorkProcessor workProcessor, StartStopToken startStopToken, boolean z, int i) {
		this.processor = workProcessor;
		this.token = startStopToken;
		this.stopInForeground = z;
		this.reason = i;
	}

	@Override // java.lang.Runnable
	public final void run() {
		boolean z = this.stopInForeground;
		WorkProcessor workProcessor = this.processor;
		StartStopToken startStopToken = this.token;
		boolean stopped;
		if (z) {
			int stopReason = this.reason;
			String workSpecId = startStopToken.id.workSpecId;
			WorkerRunner runner;
			synchronized (workProcessor.lock) {
				// Only the lookup is done under the lock; the interrupt runs after the lock has
				// been released.
				runner = workProcessor.workerFor(workSpecId);
			}
			stopped = WorkProcessor.interruptWorker(workSpecId, runner, stopReason);
		} else {
			stopped = workProcessor.stopWork(startStopToken, this.reason);
		}
		WorkLog.get().debug(WorkLog.tagWithPrefix("StopWorkRunnable"), "StopWorkRunnable for " + startStopToken.id.workSpecId + "; Processor.stopWork = " + stopped);
	}
}
