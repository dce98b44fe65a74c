/*
 * Fold step, started from 0, that sizes the Slot set: it yields 0 with no Slot, the Slot itself
 * with one, and the count with more.
 */
package app.coroutine

import coroutines.core.Slot
import kotlin.coroutines.CoroutineContext

@Suppress("UNCHECKED_CAST")
object CountFolder : Function2<Any?, CoroutineContext.Element, Any?> {
    override fun invoke(
        value: Any?,
        element: CoroutineContext.Element
    ): Any? {
        return when {
            // A second Slot finds a non-Int accumulator, treats it as 1 and returns 2.
            element is Slot<*> -> {
                ((value as? Int) ?: 1).let { c -> if (c == 0) element else c + 1 }
            }
            else -> value
        }
    }
}
