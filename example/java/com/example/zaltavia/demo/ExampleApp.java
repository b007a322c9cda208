package com.example.zaltavia.demo;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the example app on its Android host here, Robolectric (through JUnit's runner, the way
 * Robolectric is started), and prints what the SDK stored.
 */
public class ExampleApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(ExampleRun.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
