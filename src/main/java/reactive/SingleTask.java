package reactive;

import java.util.concurrent.Callable;

import c3.r0_2;

/**
 * Runs one Callable on a background scheduler and blocks for its result:
 * fromCallable(callable).subscribeOn(scheduler).blockingGet(). Exceptions of the job reach the caller.
 */
public final class SingleTask<T> {
    private final r0_2<T> job;

    private SingleTask(Callable<T> callable) {
        job = r0_2.b(callable);
    }

    public static <T> SingleTask<T> fromCallable(Callable<T> callable) {
        return new SingleTask<T>(callable);
    }

    public SingleTask<T> subscribeOn(Object scheduler) {
        job.e(scheduler);
        return this;
    }

    public T blockingGet() throws Exception {
        return job.a();
    }
}
