package app.services.impl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.services.api.Service;

/** The IO scheduler: a growing pool of threads for blocking work. */
public final class ThirdServiceImpl implements Service {
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> FirstServiceImpl.daemon(r, "io"));

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
