/*
 * Moves values between a coroutine context and its Slot elements. updateThreadContext counts the
 * Slots and returns one of three things: the marker when there are none, a single Slot's take
 * result, or a ThreadState holding every Slot's result. restoreThreadContext takes that result and
 * puts the values back.
 */
package app.coroutine

import app.marker.NamedMarker
import coroutines.core.Slot
import kotlin.coroutines.CoroutineContext

@JvmField
val noThreadElements = NamedMarker("NO_THREAD_ELEMENTS", 6)

@Suppress("UNCHECKED_CAST")
fun restoreThreadContext(
    context: CoroutineContext,
    oldState: Any?
) {
    if (oldState === noThreadElements) return
    if (oldState is ThreadState) {
        // Reverse order undoes the takes last-first.
        for (i in oldState.elements.size - 1 downTo 0)
            oldState.elements[i]!!.put(context, oldState.values[i])
        return
    } else {
        (context.fold(null, FindElementFolder) as Slot<Any?>).put(context, oldState)
    }
}

fun updateThreadContext(
    context: CoroutineContext,
    oldState: Any?
): Any? {
    var state = oldState
    if (state == null) state =
        context.fold(0, CountFolder)!!

    return if (state == 0) {
        noThreadElements
    } else if (state is Int) {
        context.fold(ThreadState(context, state), CollectFolder)
    } else {
        (state as Slot<*>).take(context)
    }
}
