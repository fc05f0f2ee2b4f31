package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo

/** Stops [observer] from following the upload work of a consent save. */
class WorkerCancelTask(
    private val handle: LiveData<WorkInfo>,
    private val observer: Observer<WorkInfo>,
) : () -> Unit {
    override fun invoke() {
        handle.removeObserver(observer)
    }
}
