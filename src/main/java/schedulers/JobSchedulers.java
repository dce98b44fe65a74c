package schedulers;

import java.util.concurrent.Executor;

import c3.r0_2;

/**
 * Scheduler handle for background jobs: the shared pool of daemon worker threads.
 */
public final class JobSchedulers {
    public static final Executor background = r0_2.pool();

    private JobSchedulers() {
    }
}
