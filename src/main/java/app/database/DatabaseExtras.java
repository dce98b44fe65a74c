package app.database;

import android.content.Context;

import java.io.File;

import app.config.DatabaseConfig;

/** The folder for files that belong to the configured database. */
public final class DatabaseExtras {
    public final File directory;

    public DatabaseExtras(Context context, DatabaseConfig config) {
        directory = new File(context.getFilesDir(), config.name + "_files");
        directory.mkdirs();
    }
}
