package com.pridalor.music.player.offline.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app: a plain main() that runs LaunchScreen.launch through Robolectric's runner, the
 * only way to get the host's sandbox outside a test run.
 */
public class RobolectricLauncher {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(Request.method(LaunchScreen.class, "launch"));
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println("launch " + (r.wasSuccessful() ? "ok" : "FAILED") + " in " + r.getRunTime() + " ms");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
