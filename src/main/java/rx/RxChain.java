package rx;

import java.util.concurrent.Callable;

import c3.r0_2;

/**
 * Runs one Callable on a background scheduler and blocks for its result:
 * of(callable).on(scheduler).get(). Exceptions of the job reach the caller.
 */
public final class RxChain<T> {
    private final r0_2<T> job;

    private RxChain(Callable<T> callable) {
        job = r0_2.b(callable);
    }

    public static <T> RxChain<T> of(Callable<T> callable) {
        return new RxChain<T>(callable);
    }

    public RxChain<T> on(Object scheduler) {
        job.e(scheduler);
        return this;
    }

    public T get() throws Exception {
        return job.a();
    }
}
