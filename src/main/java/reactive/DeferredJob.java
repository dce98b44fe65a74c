package reactive;

import java.util.concurrent.Callable;

import c3.r0_2;

/**
 * Runs one Callable on a background scheduler and blocks for its result:
 * fromCallable(callable).runOn(scheduler).await(). Exceptions of the job reach the caller.
 */
public final class DeferredJob<T> {
    private final r0_2<T> job;

    private DeferredJob(Callable<T> callable) {
        job = r0_2.b(callable);
    }

    public static <T> DeferredJob<T> fromCallable(Callable<T> callable) {
        return new DeferredJob<T>(callable);
    }

    public DeferredJob<T> runOn(Object scheduler) {
        job.e(scheduler);
        return this;
    }

    public T await() throws Exception {
        return job.a();
    }
}
