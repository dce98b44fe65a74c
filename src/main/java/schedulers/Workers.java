package schedulers;

import java.util.concurrent.Executor;

import c3.r0_2;

/**
 * Scheduler handle for background jobs: the shared pool of daemon worker threads.
 */
public final class Workers {
    public static final Executor BACKGROUND = r0_2.pool();

    private Workers() {
    }
}
