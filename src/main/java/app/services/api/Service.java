package app.services.api;

import java.util.concurrent.Executor;

/** A scheduler: runs submitted work on its own threads (or inline). */
public interface Service extends Executor {
}
