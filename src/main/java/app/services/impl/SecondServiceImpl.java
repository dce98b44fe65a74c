/*
 * Runs submitted work on a fixed pool sized to the processor count when the object is built; its
 * daemon threads, named service-computation, do not keep the process alive.
 */
package app.services.impl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.services.api.Service;

/** The computation scheduler: one thread per processor. */
public final class SecondServiceImpl implements Service {
    private final ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), r -> FirstServiceImpl.daemon(r, "computation"));

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
