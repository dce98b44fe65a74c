package app.services.impl;

import app.services.api.Service;

/** The new-thread scheduler: every task gets its own thread. */
public final class FourthServiceImpl implements Service {
    @Override
    public void execute(Runnable command) {
        Thread thread = new Thread(command, "service-newthread");
        thread.setDaemon(true);
        thread.start();
    }
}
