package com.yagins.hiraportal.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app for a person: runs {@link LaunchApp} under Robolectric with the steps given as arguments
 * (e.g. {@code wait follow}). Passed on as a system property because Robolectric loads LaunchApp in its own class
 * loader; ends with System.exit because Robolectric's main thread is not a daemon thread.
 */
public final class RunApp {
    public static void main(String[] args) {
        System.setProperty("hira.steps", String.join(",", args));
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
