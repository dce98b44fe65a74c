/*
 * Keeps a use count and a queue of unconfined tasks for an event loop, calling shutdown once the
 * count falls to zero after a non-unconfined use. The count packs two tallies: unconfined uses are
 * added in units of 2^32 and other uses in units of 1. Queued tasks run one at a time through
 * processUnconfinedEvent, in the order they were enqueued.
 */
package coroutines.core

import kotlinx.coroutines.internal.ArrayQueue

internal abstract class EventLoopImpl : EventLoop() {
    private var useCount = 0L
    private var isCompleted = false
    private var unconfinedQueue: ArrayQueue<DispatchedTask<*>>? = null

    /**
     * Should be invoked at last dispatcher reference release.
     */
    open fun shutdown() {}

    fun incrementUseCount(unconfined: Boolean = false) {
        useCount += useCountDelta(unconfined)
        if (!unconfined) isCompleted = true
    }

    /**
     * Shutdown fires only when the combined count is zero or below and isCompleted was set by an
     * earlier non-unconfined increment.
     */
    fun decrementUseCount(unconfined: Boolean = false) {
        useCount -= useCountDelta(unconfined)
        if (useCount > 0) return
        if (isCompleted) shutdown()
    }

    fun enqueue(task: DispatchedTask<*>) {
        // The queue is created lazily on the first enqueue, so processUnconfinedEvent reports
        // false until then.
        val queue = unconfinedQueue ?: ArrayQueue<DispatchedTask<*>>().also { unconfinedQueue = it }
        queue.addLast(task)
    }

    fun processUnconfinedEvent(): Boolean {
        val queue = unconfinedQueue ?: return false
        val task = queue.removeFirstOrNull() ?: return false
        task.run()
        return true
    }

    /**
     * This is true while at least one unconfined use is held, because one such use alone adds
     * 0x100000000 to the count.
     */
    fun isUnconfinedLoopActive(): Boolean =
        (useCount >= useCountDelta(unconfined = true))

    /**
     * 0x100000000 is 2^32, so one unconfined use plus three regular uses gives 0x100000003.
     */
    private fun useCountDelta(unconfined: Boolean) =
        if (unconfined) 0x100000000L else 1L
}
