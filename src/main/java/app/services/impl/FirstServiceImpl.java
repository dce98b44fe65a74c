package app.services.impl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.services.api.Service;

/** The single-thread scheduler: work runs one task at a time, in order. */
public final class FirstServiceImpl implements Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> daemon(r, "single"));

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }

    static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, "service-" + name);
        thread.setDaemon(true);
        return thread;
    }
}
