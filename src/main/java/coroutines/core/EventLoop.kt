package coroutines.core

/** Base of the event loops that run dispatched tasks on the current thread. */
internal abstract class EventLoop

/** A task handed to a dispatcher. */
interface DispatchedTask<T> : Runnable
