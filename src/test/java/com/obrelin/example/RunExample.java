/*
 * Runs one JUnit class through JUnitCore from a plain main, printing each failure with its trace
 * and a run and failed count, then exits with 0 only when every test passed.
 */
package com.obrelin.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** A main that runs the Robolectric example outside surefire (exec:exec@run-example). */
public final class RunExample {
    public static void main(String[] args) throws ClassNotFoundException {
        // The first argument, when given, names the test class to load; with no arguments
        // ExampleActivityRun is run, and an unknown name throws ClassNotFoundException.
        Class<?> target = Class.forName(args.length > 0 ? args[0] : ExampleActivityRun.class.getName());
        Result result = JUnitCore.runClasses(target);
        for (Failure f : result.getFailures()) {
            System.out.println(f.toString());
            System.out.println(f.getTrace());
        }
        System.out.println(result.getRunCount() + " run, " + result.getFailureCount() + " failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
