/*
 * Drains queued completion listeners for a task, calling each one once outside the lock. The
 * dispatching flag keeps a second caller from draining while one is already running.
 */
package app.task;

import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

public final class CallbackQueue<TResult> {
    public final Object lock = new Object();
    @GuardedBy("mLock")
    public Queue<OnCompleteListener<TResult>> listeners;
    @GuardedBy("mLock")
    public boolean dispatching;

    public final void dispatch(TaskState task) {
        synchronized (lock) {
            // Returns at once if no queue exists yet or another thread is already draining it.
            if (listeners == null || dispatching) {
                return;
            }
            dispatching = true;
        }
        while (true) {
            OnCompleteListener<TResult> next;
            synchronized (lock) {
                next = listeners.poll();
                if (next == null) {
                    dispatching = false;
                    return;
                }
            }
            // The listener is called after the lock is released, so the lock is not held while
            // listener code runs.
            next.onComplete(task);
        }
    }
}
