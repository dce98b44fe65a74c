package app.services;

import app.services.api.Service;

/** The IO scheduler under its shrunk name. */
public final class a_2 {
    public static final Service a = ProviderRegistry.service;

    private a_2() {
    }
}
