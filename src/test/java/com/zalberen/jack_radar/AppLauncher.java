/*
 * Launches MainActivity through Answer.launch and sends channel calls the way the Dart side would:
 * a sync with a one-token monitoring config, then status and getLog. It prints each answer and the
 * service intent that sync started.
 */
package com.zalberen.jack_radar;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and, as the Dart UI would, sends a few calls through its
 * channel, printing the answers. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        MainActivity activity = Answer.launch();
        String config = "{\"monitoring\":true,\"refreshSeconds\":30,\"tokens\":[{\"mint\":\"So1anaMint111\",\"symbol\":\"JACK\"}]}";
        print("sync " + config, Answer.call(activity, "sync", config));
        System.out.println("  started: " + shadowOf(activity.getApplication()).getNextStartedService());
        print("status", Answer.call(activity, "status", null));
        print("getLog", Answer.call(activity, "getLog", null));
    }

    private static void print(String call, Answer answer) {
        // An unimplemented channel method prints as such rather than as a null value.
        System.out.println(call + " -> " + (answer.notImplemented ? "not implemented" : answer.value));
    }
}
