package app.services.registry;

import java.util.concurrent.Callable;

import app.services.api.Service;

/** Builds a scheduler from its provider (calls it once and checks the result). */
public final class ServiceRegistry {

    private ServiceRegistry() {
    }

    public static Service register(Callable<?> provider) {
        try {
            Object service = provider.call();
            if (service == null) {
                throw new NullPointerException("Scheduler Callable result can't be null");
            }
            return (Service) service;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
