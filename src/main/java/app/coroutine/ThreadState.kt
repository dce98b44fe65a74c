package app.coroutine

import coroutines.core.Slot
import kotlin.coroutines.CoroutineContext

/** The thread values saved while a context runs: one (value, element) pair per Slot of the context. */
class ThreadState(@JvmField val context: CoroutineContext, n: Int) {
    @JvmField
    val values = arrayOfNulls<Any>(n)
    @JvmField
    val elements = arrayOfNulls<Slot<Any?>>(n)
    @JvmField
    var index = 0
}
