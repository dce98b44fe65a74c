package app.config;

/** Name and schema version of a database the app keeps. */
public final class DatabaseConfig {
    public final String name;
    public final int version;

    public DatabaseConfig(String name, int version) {
        this.name = name;
        this.version = version;
    }
}
