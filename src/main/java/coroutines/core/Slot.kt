package coroutines.core

import kotlin.coroutines.CoroutineContext

/** A context element that keeps a per-thread value: take() installs it on the current thread, put() restores the old one. */
interface Slot<S> : CoroutineContext.Element {
    fun take(context: CoroutineContext): S

    fun put(context: CoroutineContext, oldState: S)
}
