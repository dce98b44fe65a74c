package c3;

import java.util.concurrent.Callable;


/**
 * Runs one Callable on a background scheduler and blocks for its result:
 * fromCallable(callable).runOn(scheduler).get(). Exceptions of the job reach the caller.
 */
public final class RxTask<T> {
    private final r0_2<T> job;

    private RxTask(Callable<T> callable) {
        job = r0_2.b(callable);
    }

    public static <T> RxTask<T> fromCallable(Callable<T> callable) {
        return new RxTask<T>(callable);
    }

    public RxTask<T> runOn(Object scheduler) {
        job.e(scheduler);
        return this;
    }

    public T get() throws Exception {
        return job.a();
    }
}
