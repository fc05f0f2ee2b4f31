/*
 * Hosts a Compose layout inside a container view. It also sets up global snapshot observation
 * exactly once per process. On the first call it starts a coroutine on the main dispatcher fed by
 * a channel, adds a matching write observer to the global snapshots, and advances them. Every call
 * then finds or creates the compose view and builds a fresh root composition around it. It reuses
 * or creates the wrapper kept in the view's tag, sets the new content, and keeps the view's
 * coroutine context in step with the parent's effect context.
 */
package unnamed

import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidComposeView
import kotlin.coroutines.CoroutineContext
import puzzle.merge.hotel.empire.R

object ComposeViewHost {
    @JvmField
    val layoutParams = ViewGroup.LayoutParams(-2, -2)

    /**
     * Hosts [content] in an [AndroidComposeView] inside [container], reusing the view and its
     * [CompositionWrapper] when they are already there.
     *
     * @param container The [ViewGroup] used to parent the Compose layout.
     * @param parent The parent composition that supplies the coroutine context.
     * @param content Composable that will be the content of the view.
     */
    @JvmStatic
    fun compose(
        container: ComposeHostLayout, parent: ParentComposition, content: ComposableBody
    ): CompositionWrapper {
        // Runs only on the first call.
        if (SnapshotNotifier.started.compareAndSet(false, true)) {
            val channel = ChannelFactory.create(1, 6, null)
            CoroutineLauncher.launch(
                CoroutineLauncher.newScope(UiDispatchers.main.value as CoroutineContext), null,
                SetupCoroutine(channel, null, 12.toByte()), 3)

            val observer = CallbackHolder(channel, 13.toByte())

            synchronized(GlobalSnapshots.lock) {
                GlobalSnapshots.writeObservers = GlobalSnapshots.writeObservers + observer
            }

            GlobalSnapshots.advance()
        }

        // Only the first child is checked, and if it is not an AndroidComposeView a new one is
        // created and added beside it.
        val view = if (container.childCount > 0) {
            container.getChildAt(0) as? AndroidComposeView
        } else {
            container.removeAllViews(); null
        } ?: AndroidComposeView(
            container.context, parent.effectContext()
        ).also { container.addView(it.view, layoutParams) }

        val composition = RootComposition(parent, RootApplier(view.root))

        val wrapper = view.view.getTag(R.id.wrapped_composition_tag) as? CompositionWrapper
            ?: CompositionWrapper(view, composition).also {
                view.view.setTag(R.id.wrapped_composition_tag, it)
            }

        return wrapper.apply {
            setContent(content)

            if (view.coroutineContext != parent.effectContext()) {
                view.coroutineContext = parent.effectContext()
            }
        }
    }
}
