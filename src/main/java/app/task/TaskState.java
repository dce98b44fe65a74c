/*
 * Shared record of one task: the completion flag, the outcome fields and the listener queue. The
 * flag and outcome are written while holding lock.
 */
package app.task;

import javax.annotation.concurrent.GuardedBy;

public final class TaskState<TResult> {
    public final Object lock = new Object();
    public final CallbackQueue<TResult> queue = new CallbackQueue<>();
    @GuardedBy("mLock")
    public boolean completed;
    @GuardedBy("mLock")
    public Exception exception;
    @GuardedBy("mLock")
    public TResult result;
}
