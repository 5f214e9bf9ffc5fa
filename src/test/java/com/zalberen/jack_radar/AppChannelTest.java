/*
 * Exercises MainActivity's "jackradar" method channel under Robolectric. Each test sends calls
 * through Answer.call and checks the reply together with its side effects: the "jackradar" shared
 * preferences, started services and activities, permission requests, the SMS shadow and the
 * content-resolver streams. UidTraffic replaces TrafficStats' per-uid counters so that data usage
 * can be driven by hand. RadarService's running flag and UidTraffic's counters are static, so
 * setUp and the tests reset them.
 */
package com.zalberen.jack_radar;

import static com.zalberen.jack_radar.Answer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import org.robolectric.RuntimeEnvironment;

import app.alarm.ChannelHandler;
import app.alarm.TrafficTracker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppChannelTest.UidTraffic.class)
public class AppChannelTest {
    private MainActivity activity;
    private Application app;

    /** The device's byte counters for this app's uid, which Robolectric reports as unsupported. */
    @Implements(TrafficStats.class)
    public static class UidTraffic {
        /**
         * These start as UNSUPPORTED, so every call reports no support until a test sets them, and
         * the data-usage test puts them back at its end.
         */
        static long rx = TrafficStats.UNSUPPORTED;
        static long tx = TrafficStats.UNSUPPORTED;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return rx;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return tx;
        }
    }

    @Before
    public void setUp() {
        // The running flag outlives a test, so each test starts with the service reported as
        // stopped.
        RadarService.Companion.setRunning(false);
        activity = Answer.launch();
        app = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences prefs() {
        // Same file as RadarUtils.JS_PREFS_NAME; mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("jackradar", 0);
    }

    @Test
    public void syncStoresConfigAndStartsOrStopsTheService() {
        ComponentName service = new ComponentName(app, RadarService.class);
        Answer on = call(activity, "sync", "{\"monitoring\":true}");
        // The reply comes once, and the raw string is stored unchanged as config.
        assertEquals(1, on.answers);
        assertEquals("{\"monitoring\":true}", prefs().getString("config", null));
        // monitoring true starts RadarService, and monitoring false stops it.
        assertEquals(service, shadowOf(app).getNextStartedService().getComponent());

        call(activity, "sync", "{\"monitoring\":false}");
        assertEquals(service, shadowOf(app).getNextStoppedService().getComponent());
        // Bad JSON is stored as it is and counts as monitoring off.
        call(activity, "sync", "{not json");
        assertEquals("{not json", prefs().getString("config", null));
        assertEquals(service, shadowOf(app).getNextStoppedService().getComponent());
        // Only the first call started the service; the later two only stopped it.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void statusReportsServiceAndPermissions() {
        prefs().edit().putLong("lastPoll", 11L).putLong("jackMinutes", 42L).putLong("jackLastTs", 99L).apply();
        Map<?, ?> stopped = (Map<?, ?>) call(activity, "status", null).value;
        assertEquals(false, stopped.get("running"));
        assertEquals(11L, stopped.get("lastPoll"));
        assertEquals(42L, stopped.get("jackMinutes"));
        // jackLastTs reads 0 while the service is stopped, even though 99 is stored, while
        // lastPoll and jackMinutes come through as stored.
        assertEquals(0L, stopped.get("jackLastTs"));
        // smsAllowed follows the SEND_SMS grant, which is still missing here.
        assertEquals(false, stopped.get("smsAllowed"));
        assertEquals(true, stopped.get("notifications"));
        assertEquals(false, stopped.get("batteryUnrestricted"));

        RadarService.Companion.setRunning(true);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        Map<?, ?> running = (Map<?, ?>) call(activity, "status", null).value;
        assertEquals(true, running.get("running"));
        // With the service running, the stored 99 comes through and the granted permission shows
        // as smsAllowed.
        assertEquals(99L, running.get("jackLastTs"));
        assertEquals(true, running.get("smsAllowed"));
        // Reset here too, since the flag is static.
        RadarService.Companion.setRunning(false);
    }

    @Test
    public void alarmStateIsKeptInThePrefs() {
        prefs().edit()
                .putBoolean("cadone|a1", true).putBoolean("cadone|a2", true).putBoolean("cadone|a3", false)
                .putBoolean("ca|a1|M|a", true).putLong("ca|a1|M|t", 5L).putBoolean("ca|a10|M|a", true)
                .putFloat("zone|M|1.0", 20f).putString("autoentry|M", "0.5").putString("autoentry|X", "n/a")
                .putLong("jackMinutes", 7L).apply();
        // Only cadone keys set to true count as fired, so a3 is left out.
        assertEquals(new HashSet<>(Arrays.asList("a1", "a2")),
                new HashSet<>((List<?>) call(activity, "firedAlarms", null).value));
        // autoentry values are stored as strings and parsed to numbers; "n/a" does not parse, so X
        // is missing from the map.
        assertEquals(Map.of("M", 0.5), call(activity, "autoEntries", null).value);

        // Rearming a1 removes its cadone flag and every ca|a1| key, but ca|a10|M|a stays, so a10
        // is not mistaken for a1 and other alarms are untouched.
        call(activity, "rearmAlarm", "a1");
        assertFalse(prefs().contains("cadone|a1"));
        assertFalse(prefs().contains("ca|a1|M|a"));
        assertFalse(prefs().contains("ca|a1|M|t"));
        assertTrue(prefs().contains("ca|a10|M|a"));
        assertTrue(prefs().getBoolean("cadone|a2", false));

        call(activity, "resetZones", null);
        // resetZones removes the zone entries but keeps the auto entries.
        assertFalse(prefs().contains("zone|M|1.0"));
        assertTrue(prefs().contains("autoentry|M"));

        // Taking the time before the call lets the test check that jackLastTs is set to the
        // current time, not just to some value.
        long before = System.currentTimeMillis();
        call(activity, "resetJackMinutes", null);
        assertFalse(prefs().contains("jackMinutes"));
        assertTrue(prefs().getLong("jackLastTs", 0) >= before);
    }

    @Test
    public void openUrlTakesListedHttpsHostsAndOpenExternalAnyHttpsHost() {
        ShadowActivity shadow = shadowOf(activity);
        // An https link on the listed host opens as ACTION_VIEW and answers true.
        assertEquals(true, call(activity, "openUrl", "https://dexscreener.com/solana/abc").value);
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://dexscreener.com/solana/abc"), view.getData());
        // Plain http and a subdomain of that host are both refused, and no activity is started for
        // them.
        assertEquals(false, call(activity, "openUrl", "http://dexscreener.com/x").value);
        assertEquals(false, call(activity, "openUrl", "https://sub.dexscreener.com/x").value);
        assertNull(shadow.getNextStartedActivity());

        // openExternal takes any https host but refuses other schemes such as mailto.
        assertEquals(true, call(activity, "openExternal", "https://example.org/page").value);
        assertEquals("example.org", shadow.getNextStartedActivity().getData().getHost());
        assertEquals(false, call(activity, "openExternal", "mailto:someone@example.org").value);
        // With no activity to take the link, the start fails and the answer is false.
        shadowOf(app).checkActivities(true);
        assertEquals(false, call(activity, "openExternal", "https://example.org/page").value);
    }

    @Test
    public void settingsScreensOpen() {
        ShadowActivity shadow = shadowOf(activity);
        call(activity, "openBatterySettings", null);
        // The battery screen opens with the ignore-battery-optimization settings action.
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", shadow.getNextStartedActivity().getAction());
        Answer notifications = call(activity, "openNotificationSettings", null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        // The notification screen names this app's package in the extra, and the call is answered
        // exactly once.
        assertEquals(app.getPackageName(), intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertEquals(1, notifications.answers);

        // No TTS settings screen: the install screen is the fallback.
        shadowOf(app).checkActivities(true);
        // Only this installer is registered to resolve, so the voice settings intent itself finds
        // nothing.
        ComponentName installer = new ComponentName("tts.engine", "tts.engine.Install");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter install = new IntentFilter("android.speech.tts.engine.INSTALL_TTS_DATA");
        install.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, install);
        Answer voice = call(activity, "openVoiceSettings", null);
        // The fallback path still answers exactly once.
        assertEquals(1, voice.answers);
        assertEquals("android.speech.tts.engine.INSTALL_TTS_DATA", shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void listVoicesGivesTheEnginesVoicesOfALanguage() {
        // One US English voice and one Slovak voice; only the first matches the language asked
        // for.
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-a", java.util.Locale.US, Voice.QUALITY_HIGH, 100, false, new HashSet<>()));
        ShadowTextToSpeech.addVoice(new Voice("sk-sk-x-b", new java.util.Locale("sk", "SK"), Voice.QUALITY_NORMAL, 100, false, new HashSet<>()));
        Answer answer = call(activity, "listVoices", "en");
        shadowOf(Looper.getMainLooper()).idle();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The reply comes only after the engine's init listener reports success.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Each voice becomes a map of its name, its language tag and its quality.
        assertEquals(List.of(Map.of("name", "en-us-x-a", "locale", "en-US", "quality", Voice.QUALITY_HIGH)), answer.value);
        // The engine is shut down once the list has been answered.
        assertTrue(shadowOf(engine).isShutdown());
    }

    @Test
    public void dataUsageCountsPerNetworkAndDayAndResets() throws Exception {
        UidTraffic.rx = UidTraffic.tx = TrafficStats.UNSUPPORTED;
        // With both counters unsupported, the reply reports supported as false.
        assertEquals(false, ((Map<?, ?>) call(activity, "dataUsage", null).value).get("supported"));

        SharedPreferences data = app.getSharedPreferences("jackradar_data", 0);
        JSONObject oldDays = new JSONObject();
        // Thirty-one stored days of one old month, each with a w value, so that today's entry
        // makes 32.
        for (int day = 1; day <= 31; day++) oldDays.put(String.format("202001%02d", day), new JSONObject().put("w", day));
        data.edit().putString("days", oldDays.toString()).apply();
        UidTraffic.rx = 1000;
        UidTraffic.tx = 500;
        Map<?, ?> first = (Map<?, ?>) call(activity, "dataUsage", null).value;
        assertEquals(true, first.get("supported"));
        // The first supported reading only sets the baseline, so nothing is counted yet.
        assertEquals(0L, first.get("rx"));
        UidTraffic.rx = 4000;
        UidTraffic.tx = 100; // a counter that went back counts whole
        Map<?, ?> second = (Map<?, ?>) call(activity, "dataUsage", null).value;
        // rx grew from 1000 to 4000, so 3000 is counted.
        assertEquals(3000L, second.get("rx"));
        assertEquals(100L, second.get("tx"));
        // All counted bytes, 3000 + 100 = 3100, are split between mobile and wifi.
        assertEquals(3100L, (long) (Long) second.get("mobile") + (Long) second.get("wifi"));
        JSONObject days = new JSONObject((String) second.get("days"));
        // Only the newest 30 days are kept: today and the last 29 of January.
        assertEquals(30, days.length());
        assertFalse(days.has("20200101"));
        assertFalse(days.has("20200102"));
        assertTrue(days.has("20200103"));

        call(activity, "resetDataUsage", null);
        // The reset zeroes the static baseline and deletes the stored totals and the day history.
        assertEquals(0L, TrafficTracker.baselineBytes);
        assertFalse(data.contains("totalRx"));
        assertFalse(data.contains("days"));
        // The counters go back to unsupported so that later tests see the default.
        UidTraffic.rx = UidTraffic.tx = TrafficStats.UNSUPPORTED;
    }

    @Test
    public void backupAndImagePickersAnswerThroughTheActivityResult() {
        ShadowActivity shadow = shadowOf(activity);
        Uri file = Uri.parse("content://docs/backup.json");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Writes to this content URI land in the in-memory stream.
        shadowOf(app.getContentResolver()).registerOutputStream(file, written);

        Answer export = call(activity, "exportBackup", "{\"tokens\":[]}");
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // The export picker is started for a result with its own request code; an OK result with
        // the chosen URI makes the call write the JSON there and answer "ok".
        assertEquals(71, request.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals("ok", export.value);
        assertEquals("{\"tokens\":[]}", written.toString(StandardCharsets.UTF_8));

        shadowOf(app.getContentResolver()).registerInputStream(file,
                new ByteArrayInputStream("{\"a\":1}".getBytes(StandardCharsets.UTF_8)));
        Answer imported = call(activity, "importBackup", null);
        request = shadow.getNextStartedActivityForResult();
        // Import uses a different request code and answers with the file's text.
        assertEquals(72, request.requestCode);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals("{\"a\":1}", imported.value);

        // Over 2,000,000 bytes of text answers null.
        shadowOf(app.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(new byte[2_000_001]));
        Answer tooLarge = call(activity, "importBackup", null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        assertNull(tooLarge.value);
        // Even the oversized import is answered exactly once.
        assertEquals(1, tooLarge.answers);

        shadowOf(app.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(new byte[3_000_000]));
        Answer image = call(activity, "pickImage", null);
        request = shadow.getNextStartedActivityForResult();
        assertEquals(73, request.requestCode);
        assertEquals("image/*", request.intent.getType());
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        // An image of 3,000,000 bytes is under the limit and comes back whole as bytes.
        assertEquals(3_000_000, ((byte[]) image.value).length);
        // Over 12,000,000 bytes answers null, and the picture is not read past the limit.
        ByteArrayInputStream huge = new ByteArrayInputStream(new byte[13_000_000]);
        shadowOf(app.getContentResolver()).registerInputStream(file, huge);
        Answer tooLargeImage = call(activity, "pickImage", null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        assertNull(tooLargeImage.value);
        // 13,000,000 − 12,000,001 leaves 999,999 bytes unread: reading stops one byte past the
        // 12,000,000 limit, which is enough to tell the image is too large.
        assertEquals(13_000_000 - 12_000_001, huge.available());

        // A second request answers the pending one with null; a cancelled pick answers null.
        Answer abandoned = call(activity, "pickImage", null);
        Answer cancelled = call(activity, "importBackup", null);
        assertEquals(1, abandoned.answers);
        assertNull(abandoned.value);
        // The abandoned pick's request is skipped, so the import's request is the one that gets
        // answered.
        shadow.getNextStartedActivityForResult();
        request = shadow.getNextStartedActivityForResult();
        // A cancelled result with no data answers null, and does so once.
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, cancelled.answers);
        assertNull(cancelled.value);
    }

    @Test
    public void smsAndNotificationPermissionsAndTestSms() {
        ShadowActivity shadow = shadowOf(activity);
        String cfg = "{\"smsNumber\":\"+421900123456\",\"smsOn\":false}";
        // Without SEND_SMS granted, testSms answers false.
        assertEquals(false, call(activity, "testSms", cfg).value);
        call(activity, "requestSms", null);
        assertEquals(Arrays.asList(Manifest.permission.SEND_SMS),
                Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));
        call(activity, "requestNotifications", null);
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        // Once the permission is granted, a test message goes out even though smsOn is false.
        assertEquals(true, call(activity, "testSms", cfg).value);
        ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
        assertEquals("+421900123456", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        // The joined parts start with the app-name prefix that sendAlertSms adds.
        assertTrue(String.join("", sms.getLastSentMultipartTextMessageParams().getParts()).startsWith("Jack Radar: "));
        // A number made of only a space counts as missing after trimming.
        assertEquals(false, call(activity, "testSms", "{\"smsNumber\":\" \"}").value);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // A method the channel does not know is answered as not implemented.
        assertTrue(call(activity, "noSuchMethod", null).notImplemented);
    }

    @Test
    public void keyEventReplyReachesTheResponseHandler() throws Exception {
        Boolean[] handled = new Boolean[1];
        // The lambda records each value that the inner handler passes on.
        ChannelHandler reply = new ChannelHandler(new ChannelHandler((flutter.view.y_2) value -> handled[0] = value));
        // A reply with handled set to true reaches the lambda as true.
        reply.m(new JSONObject("{\"handled\":true}"));
        assertEquals(true, handled[0]);
        reply.m(new JSONObject("{}"));
        // A reply without the key, or a null reply, gives false.
        assertEquals(false, handled[0]);
        reply.m(null);
        assertEquals(false, handled[0]);
    }
}
