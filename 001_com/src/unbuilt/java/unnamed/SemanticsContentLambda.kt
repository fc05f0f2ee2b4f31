/*
 * Forms the body of a composable lambda that draws a surface with semantics and places the given
 * content inside one layout node. It skips when the change flags allow and the composer reports it
 * can skip. Otherwise it derives the surface colour from color, elevation and the local x11 value,
 * then builds the modifier chain. Finally it emits the node in a fixed order: start, create or
 * reuse, set the policy, locals, key hash and modifier, run the content, end.
 */
package unnamed

import androidx.compose.ui.semantics.AppendedSemanticsElement
import java.util.concurrent.atomic.AtomicInteger

class SemanticsContentLambda(
    val modifier: x53,
    val shape: uf4,
    val color: Long,
    val elevation: Float,
    val content: dk0,
) : pm2(2), Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ok0
        // The low two bits of p2 are the change flags. For example, p2=2 gives 2 and 3 = 2, so M()
        // skips when z() is true, while p2=3 always recomposes.
        if (((p2 as Number).toInt() and 3) == 2 && (composer as vk0).z()) {
            (composer as vk0).M()
        } else {
            val local: if1 = vf1.a
            val impl = composer as vk0
            val density = impl.k(local) as x11
            // The colour passed on depends on the density value and the elevation, not on color
            // alone.
            val surfaceColor: Long = a13.W(color, density, elevation, impl)
            val surface: x53 = a13.V(modifier, shape, surfaceColor, null, 0.0f)
            val properties: s84 = s84.v
            val idCounter: AtomicInteger = vb4.a
            val semanticsModifier: x53 = qt4.a(surface.d(AppendedSemanticsElement(properties, false)), Unit, bd(2, null, 14.toByte()))
            val measurePolicy: oy2 = n00.d(true)
            val compositeKeyHash: Int = impl.P
            val localMap: vl3 = impl.m()
            val materialized: x53 = lx3.l0(impl, semanticsModifier)
            val nodeFactory: nl0 = kk0.b
            impl.U()
            // O true means a new node is created through l(nodeFactory). Otherwise the existing
            // node is reused through d0().
            if (impl.O) {
                impl.l(nodeFactory)
            } else {
                impl.d0()
            }
            j85.i(impl, measurePolicy, kk0.f)
            j85.i(impl, localMap, kk0.e)
            val setKeyHash: ud = kk0.i
            // The key hash is written only on insertion or when the stored one differs from
            // compositeKeyHash.
            if (impl.O || impl.I() != compositeKeyHash) {
                impl.a0(compositeKeyHash)
                impl.b(compositeKeyHash, setKeyHash)
            }
            j85.i(impl, materialized, kk0.c)
            // The content runs with flags 0 inside this node, before r(true) closes it.
            content.invoke(impl, 0)
            impl.r(true)
        }
        return Unit
    }
}
