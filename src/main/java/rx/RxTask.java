package rx;

import java.util.concurrent.Callable;

import c3.r0_2;

/**
 * Runs one Callable on a background scheduler and blocks for its result:
 * fromCallable(callable).subscribeOn(scheduler).blockingGet(). Exceptions of the job reach the caller.
 */
public final class RxTask<T> {
    private final r0_2<T> job;

    private RxTask(Callable<T> callable) {
        job = r0_2.b(callable);
    }

    public static <T> RxTask<T> fromCallable(Callable<T> callable) {
        return new RxTask<T>(callable);
    }

    public RxTask<T> subscribeOn(Object scheduler) {
        job.e(scheduler);
        return this;
    }

    public T blockingGet() throws Exception {
        return job.a();
    }
}
