package reactive;

import java.util.concurrent.Callable;

import c3.r0_2;

/**
 * Runs one Callable on a background scheduler and blocks for its result:
 * fromCallable(callable).runOn(scheduler).await(). Exceptions of the job reach the caller.
 */
public final class TaskChain<T> {
    private final r0_2<T> job;

    private TaskChain(Callable<T> callable) {
        job = r0_2.b(callable);
    }

    public static <T> TaskChain<T> fromCallable(Callable<T> callable) {
        return new TaskChain<T>(callable);
    }

    public TaskChain<T> runOn(Object scheduler) {
        job.e(scheduler);
        return this;
    }

    public T await() throws Exception {
        return job.a();
    }
}
