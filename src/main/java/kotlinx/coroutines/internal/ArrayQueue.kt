/*
 * Keeps a FIFO queue in a power-of-two array. head marks the oldest element and tail the next free
 * slot, and equal indices mean the queue is empty.
 */
package kotlinx.coroutines.internal

/** A growable ring-buffer queue (first in, first out). */
open class ArrayQueue<T : Any> {
    private var elements = arrayOfNulls<Any>(16)
    private var head = 0
    private var tail = 0

    val isEmpty: Boolean get() = head == tail

    fun addLast(element: T) {
        elements[tail] = element
        // Masking with size-1 wraps the index because the size stays a power of two: at size 16,
        // tail 15 becomes 0.
        tail = (tail + 1) and elements.size - 1
        // A full ring would look empty, so the array doubles as soon as tail catches up with head.
        if (tail == head) ensureCapacity()
    }

    @Suppress("UNCHECKED_CAST")
    fun removeFirstOrNull(): T? {
        if (head == tail) return null
        val element = elements[head]
        elements[head] = null
        head = (head + 1) and elements.size - 1
        return element as T
    }

    fun clear() {
        head = 0
        tail = 0
        elements = arrayOfNulls(elements.size)
    }

    private fun ensureCapacity() {
        val currentSize = elements.size
        val newElements = arrayOfNulls<Any>(currentSize shl 1)
        // Copies head through the end first, then 0 up to head after it, so the oldest element
        // lands at index 0.
        elements.copyInto(newElements, 0, head)
        elements.copyInto(newElements, currentSize - head, 0, head)
        elements = newElements
        head = 0
        tail = currentSize
    }
}
