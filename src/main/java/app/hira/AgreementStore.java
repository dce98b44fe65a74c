/*
 * Keeps one shared store of user agreement data. It is backed by a properties file named
 * agree_user_register in the app's files directory and by a SharedPreferences group with the same
 * name. getInstance passes the work to the factory, which builds the store once; the constructor
 * fills the static fields and loads the file into properties before it returns. All state lives in
 * static fields, so every caller sees the objects set up by the first construction.
 */
package app.hira;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.DerParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public final class AgreementStore {
    public static AgreementStore instance;
    public static File agreementFile;
    public static Context appContext;
    public static FileInputStream fileInput;
    public static FileOutputStream fileOutput;
    public static Properties properties;
    public static SharedPreferences preferences;
    public static final AgreementStoreFactory factory = new AgreementStoreFactory(null);

    public static AgreementStore getInstance(Context context) {
        return factory.getInstance(context);
    }

    /**
     * Calling this constructor directly, not through getInstance, reassigns every static field and
     * replaces the context, file, properties and preferences that other callers are holding.
     */
    public AgreementStore(Context context, DerParser marker) {
        appContext = context;
        DerParser.requireNonNull(appContext);
        File filesDir = appContext.getFilesDir();
        agreementFile = new File(filesDir, "agree_user_register");
        properties = new Properties();
        DerParser.requireNonNull(appContext);
        // Mode 0 is Context.MODE_PRIVATE, so only this app can see the preferences.
        preferences = appContext.getSharedPreferences("agree_user_register", 0);
        // Load the stored properties, creating the file first when it is missing
        try {
            DerParser.requireNonNull(agreementFile);
            if (!agreementFile.exists()) {
                DerParser.requireNonNull(agreementFile);
                agreementFile.createNewFile();
            }
            fileInput = new FileInputStream(agreementFile);
            DerParser.requireNonNull(properties);
            properties.load(fileInput);
        } catch (FileNotFoundException e) {
            System.out.println((Object) "\uc608\uc678\ubc1c\uc0dd");
        } catch (IOException e) {
            System.out.println((Object) "\uc608\uc678\ubc1c\uc0dd");
        } finally {
            try {
                if (fileInput != null) {
                    fileInput.close();
                }
            } catch (IOException e) {
                System.out.println((Object) "\uc608\uc678\ubc1c\uc0dd");
            }
            // Cleared so the static field never keeps a stream that has already been closed.
            fileInput = null;
        }
    }

    public static final class AgreementStoreFactory {
        public AgreementStoreFactory(DerParser marker) {
        }

        /**
         * Synchronized so two threads cannot both see null and each build a store; only the first
         * call's context is used, and later contexts are ignored.
         */
        public final synchronized AgreementStore getInstance(Context context) {
            DerParser.requireNonNullParam(context, "context");
            if (AgreementStore.instance == null) {
                AgreementStore.instance = new AgreementStore(context, null);
            }
            return AgreementStore.instance;
        }
    }
}
