/*
 * Keeps the job limit it is given and a VibratorHolder built over the constraint trackers, which
 * it reaches through the dispatcher's work manager.
 */
package unnamed;

import android.content.Context;

public final class ConstraintsCommandHandler {
    public static final String TAG;
    public final int maxJobs;
    public final VibratorHolder constraintsTracker;

    static {
        // The tag is built once when the class loads, with WorkLog adding its common prefix.
        String tag = WorkLog.tagWithPrefix("ConstraintsCmdHandler");
        TAG = tag;
    }

    public ConstraintsCommandHandler(Context context, SchedulerClock clock, int i, AlarmDispatcher dispatcher) {
        this.maxJobs = i;
        ConstraintTrackers trackers = dispatcher.workManager.trackers;
        this.constraintsTracker = new VibratorHolder(trackers);
    }
}
