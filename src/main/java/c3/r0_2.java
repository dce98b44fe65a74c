package c3;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Runs one Callable on a background thread and blocks the caller for its result:
 * b(callable) builds the job, e(scheduler) picks where it runs, a() runs it and waits.
 * A scheduler that is an Executor is used as is; any other object (or none) runs the job on a
 * shared pool of daemon threads. An exception of the job is rethrown to the waiting caller.
 */
public final class r0_2<T> {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "wizsign-background");
        t.setDaemon(true);
        return t;
    });

    private final Callable<T> job;
    private Executor executor = POOL;

    private r0_2(Callable<T> job) {
        this.job = job;
    }

    public static <T> r0_2<T> b(Callable<T> job) {
        if (job == null)
            throw new NullPointerException("job is null");
        return new r0_2<T>(job);
    }

    public r0_2<T> e(Object scheduler) {
        executor = scheduler instanceof Executor ? (Executor) scheduler : POOL;
        return this;
    }

    public T a() throws Exception {
        FutureTask<T> task = new FutureTask<T>(job);
        executor.execute(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception)
                throw (Exception) cause;
            if (cause instanceof Error)
                throw (Error) cause;
            throw e;
        }
    }

    /** The shared pool, as the scheduler handle the helper packages name. */
    public static Executor pool() {
        return POOL;
    }
}
