/*
 * Registers four service providers with ServiceRegistry once, when the class is first initialized,
 * and keeps the result of the third registration as both service and INSTANCE. Each provider is a
 * Callable that returns the Service held by its own holder class, so every call returns the same
 * object.
 */
package app.services;

import app.services.api.Service;
import app.services.impl.FirstServiceImpl;
import app.services.impl.FourthServiceImpl;
import app.services.impl.SecondServiceImpl;
import app.services.impl.ServiceProvider;
import app.services.impl.ThirdServiceImpl;
import app.services.registry.ServiceRegistry;

import java.util.concurrent.Callable;

public final class ProviderRegistry {

    public static final Service service;
    /** The IO scheduler, under the name the certificate tasks read. */
    public static final Service INSTANCE;

    static {
        ServiceRegistry.register(new FirstServiceProvider());
        ServiceRegistry.register(new SecondServiceProvider());

        // Only this registration's result is kept; the other three registrations discard theirs.
        service = ServiceRegistry.register(new ThirdServiceProvider());
        ServiceProvider provider1 = ServiceProvider.instance;
        ServiceProvider provider2 = ServiceProvider.instance;

        ServiceRegistry.register(new FourthServiceProvider());
        INSTANCE = service;
    }

    public static final class FirstServiceHolder {
        /**
         * Built when the holder class is first initialized, which in this class happens only
         * through FirstServiceProvider.call; the other three holders work the same way.
         */
        public static final Service service = new FirstServiceImpl();
    }

    public static final class SecondServiceHolder {
        public static final Service service = new SecondServiceImpl();
    }

    public static final class ThirdServiceHolder {
        public static final Service service = new ThirdServiceImpl();
    }

    public static final class FourthServiceHolder {
        public static final Service service = new FourthServiceImpl();
    }

    public static final class FirstServiceProvider implements Callable {

        @Override
        public Object call() {
            return FirstServiceHolder.service;
        }
    }

    public static final class SecondServiceProvider implements Callable {

        @Override
        public Object call() {
            return SecondServiceHolder.service;
        }
    }

    public static final class ThirdServiceProvider implements Callable {

        @Override
        public Object call() {
            return ThirdServiceHolder.service;
        }
    }

    public static final class FourthServiceProvider implements Callable {

        @Override
        public Object call() {
            return FourthServiceHolder.service;
        }
    }
}
