/*
 * Fold step that copies each Slot of a coroutine context into a ThreadState. The value from the
 * Slot's take goes into values and the Slot itself into elements, both at the current index, which
 * then advances by one.
 */
package app.coroutine

import coroutines.core.Slot
import kotlin.coroutines.CoroutineContext

@Suppress("UNCHECKED_CAST")
object CollectFolder : Function2<ThreadState, CoroutineContext.Element, ThreadState> {
    override fun invoke(
        state: ThreadState,
        element: CoroutineContext.Element
    ) = when (element) {
        is Slot<*> -> {
            val localState = element.take(state.context)
            val values = state.values
            val index = state.index
            values[index] = localState
            val elements = state.elements
            state.index = index + 1
            elements[index] = element as Slot<Any?>
            state
        }
        else -> state
    }
}
