package app.services.impl;

import app.services.api.Service;

/** The trampoline scheduler: runs each task at once on the calling thread. */
public final class ServiceProvider implements Service {
    public static final ServiceProvider instance = new ServiceProvider();

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
