/*
 * Callback invoked with the task state once a task finishes, with either a result or an exception.
 */
package app.task;

public interface OnCompleteListener<TResult> {
    void onComplete(TaskState taskState);
}
