package async;

import java.util.concurrent.Callable;

import c3.r0_2;

/**
 * Runs one Callable on a background scheduler and blocks for its result:
 * start(callable).on(scheduler).result(). Exceptions of the job reach the caller.
 */
public final class AsyncChain<T> {
    private final r0_2<T> job;

    private AsyncChain(Callable<T> callable) {
        job = r0_2.b(callable);
    }

    public static <T> AsyncChain<T> start(Callable<T> callable) {
        return new AsyncChain<T>(callable);
    }

    public AsyncChain<T> on(Object scheduler) {
        job.e(scheduler);
        return this;
    }

    public T result() throws Exception {
        return job.a();
    }
}
