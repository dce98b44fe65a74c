/*
 * Fold step, started from null, that keeps the first Slot it meets and passes over every non-Slot
 * element before it.
 */
package app.coroutine

import coroutines.core.Slot
import kotlin.coroutines.CoroutineContext

@Suppress("UNCHECKED_CAST")
object FindElementFolder : Function2<Any?, CoroutineContext.Element, Any?> {
    override fun invoke(
        value: Any?,
        element: CoroutineContext.Element
    ): Any? {
        return when {
            value == null -> element as? Slot<*>
            else -> value as Slot<*>
        }
    }
}
