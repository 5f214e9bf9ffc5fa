/*
 * Records channel replies for tests: call sends a method through MainActivity's "jackradar"
 * channel with a fresh Answer as the reply, and the test then reads value, notImplemented and
 * answers. answers counts every reply of either kind, so a test can prove a call was answered
 * exactly once. SmsDevice replaces the SMS shadow's message splitting.
 */
package com.zalberen.jack_radar;

import android.telephony.SmsManager;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/** A channel call's result as the Dart side sees it. */
public final class Answer implements m0.k_2 {
    public int answers;
    public Object value;
    public boolean notImplemented;

    @Override
    public void d(Object result) {
        answers++;
        value = result;
    }

    @Override
    public void b() {
        answers++;
        notImplemented = true;
    }

    /** The phone's SMS service (robolectric.properties): Robolectric's cannot split a message; this splits it in parts of 67. */
    @Implements(SmsManager.class)
    public static class SmsDevice extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<>();
            // Cuts every 67 characters, so a text of 150 characters gives parts of 67, 67 and 16.
            for (int i = 0; i < text.length(); i += 67) parts.add(text.substring(i, Math.min(text.length(), i + 67)));
            return parts;
        }
    }

    public static MainActivity launch() {
        // setup runs create, start, resume and visible, so the channel is ready for calls.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends a call from the Dart side through the app's channel. */
    public static Answer call(MainActivity activity, String method, Object arguments) {
        Answer answer = new Answer();
        activity.invokeMethod("jackradar", method, arguments, answer);
        return answer;
    }
}
