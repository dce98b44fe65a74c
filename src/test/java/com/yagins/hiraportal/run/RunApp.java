package com.yagins.hiraportal.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app for a person: runs {@link LaunchApp} under Robolectric with the steps given as arguments
 * (e.g. {@code wait follow}). Passed on as a system property (one step a line, so a step keeps its commas) because
 * Robolectric loads LaunchApp in its own class loader; ends with System.exit because Robolectric's main thread is not
 * a daemon thread. Steps that start with the anti-malware demo host's screen run under the demo host's application.
 */
public final class RunApp {
    static final String DEMO_HOST = "start:com.WellaVik.mVaccine.b2b2c.main.MainActivity";

    public static void main(String[] args) {
        System.setProperty("hira.steps", String.join("\n", args));
        boolean demo = args.length > 0 && (args[0] + ";").startsWith(DEMO_HOST + ";");
        Result result = new JUnitCore().run(Request.method(LaunchApp.class, demo ? "demoHost" : "launch"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
