/*
 * Declares a sealed dispatcher base whose V0 must return this type.
 */
package app.dispatch

import g5.N0_2
import g5.Z_2

sealed class MainImmediateDispatcher : N0_2(), Z_2 {
    abstract override fun V0(): MainImmediateDispatcher
}
