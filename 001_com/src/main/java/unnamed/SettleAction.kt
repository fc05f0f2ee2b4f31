package unnamed

/** Holds the task that stops following the save's upload work, once that work is followed. */
class SettleAction {
    @JvmField var task: Function0<*>? = null
}
