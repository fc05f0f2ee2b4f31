/*
 * Runs one press gesture on a pointer host. It signals the request channel, waits for a down and
 * consumes it, and starts the press pipeline unless that pipeline is the no-press value. It then
 * waits for release. Both outcomes end the press with differently tagged tasks, but only a real
 * release clicks the target.
 */
package unnamed

class LaunchCollector(
    val scope: TaskScope,
    val uiPipeline: PressHandler,
    val snapshotHolder: CallbackHolder,
    val requestChannel: PressScope
) : suspend (PlayerHost) -> Unit {

    override suspend fun invoke(host: PlayerHost) {
        val dispatcher = PointerPass.Main

        CoroutineLauncher.launch(scope, null, TaggedTask(requestChannel, null, 14.toByte()), 3)
        val stub = StateMachineStep.awaitDown(host, true, dispatcher)
        stub.consume()
        if (uiPipeline !== StateMachineStep.noPress) {
            CoroutineLauncher.launch(
                scope, null,
                SetupCoroutine(uiPipeline, requestChannel, stub, null, 20.toByte()), 3)
        }

        when (val release = StateMachineStep.awaitRelease(host, dispatcher)) {
            null -> CoroutineLauncher.launch(scope, null, PressEndTask(requestChannel, null, 0.toByte()), 3)
            else -> {
                release.consume()
                CoroutineLauncher.launch(scope, null, PressEndTask(requestChannel, null, 1.toByte()), 3)
                // The target is read when the release arrives, so a target changed during the
                // press is the one clicked.
                val target = snapshotHolder.target as ClickTarget
                if (target.enabled) {
                    target.onClick.invoke()
                }
            }
        }
    }
}
