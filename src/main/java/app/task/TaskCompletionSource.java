/*
 * Producer side of a task. It completes the shared TaskState once, with either a result or an
 * exception, and then dispatches the queued listeners.
 */
package app.task;

import java.util.Objects;

import internal.DerParser;

public class TaskCompletionSource<TResult> {
    public final TaskState<TResult> state = new TaskState<>();

    public void setResult(TResult result) {
        TaskState<TResult> taskState = state;
        synchronized (taskState.lock) {
            // A second completion fails this check, unlike trySetException, which reports the
            // conflict by returning false.
            DerParser.checkState(!taskState.completed, "Task is already complete");
            taskState.completed = true;
            taskState.result = result;
        }
        // Dispatch happens after the state lock is released.
        taskState.queue.dispatch(taskState);
    }

    public boolean trySetException(Exception e) {
        TaskState<TResult> taskState = state;
        Objects.requireNonNull(taskState);
        DerParser.checkNotNull(e, "Exception must not be null");
        synchronized (taskState.lock) {
            if (taskState.completed) {
                return false;
            }
            taskState.completed = true;
            taskState.exception = e;
        }
        // Returns true only when this call was the one that completed the task.
        taskState.queue.dispatch(taskState);
        return true;
    }
}
