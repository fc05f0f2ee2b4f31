package unnamed

/** A flag one part of a consent save sets and another part reads. */
class CompletionFlag {
    @JvmField var value = false
}
