package app.services;

import app.services.api.Service;

/** The IO scheduler, for background work. */
public final class TaskSchedulers {
    public static final Service background = ProviderRegistry.service;

    private TaskSchedulers() {
    }
}
