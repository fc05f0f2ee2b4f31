package unnamed

/** What the Cmp native-call object asks of the consent module. */
interface CmpWrapper {
    fun updateIdentifier(identifier: String, choice: Boolean)
    fun updateChoice(value: Boolean)
    fun reconcileAdChoice(identifier: String, choice: Boolean)

    /** The response data of the last activation, handed out once. */
    fun getData(): String?
}
