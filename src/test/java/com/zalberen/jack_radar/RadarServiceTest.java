/*
 * Runs the radar service end to end under Robolectric. A local QuoteServer answers from a temp
 * JSON file that each test rewrites, and a channel sync starts the service. The service's private
 * poll thread is then driven one round at a time through its looper. Assertions read the posted
 * notifications, the preferences the service writes, and the channel's answers. Every test that
 * starts the service ends it with controller.destroy.
 */
package com.zalberen.jack_radar;

import static com.zalberen.jack_radar.Answer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.SmsManager;

import app.alarm.SoundPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;

import stubs.quotes.QuoteServer;

/** RadarService polling the quote stand-in; each round is one run of its poll loop. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RadarServiceTest {
    private static final String SOL = "So1anaMint111";
    /**
     * Mixed-case address; the quotes carry it lowercased, so a match shows the address is found
     * regardless of case.
     */
    private static final String EVM = "0xAbCdEf0000000000000000000000000000000001";
    /**
     * Key store handed to QuoteServer.start; the relative path resolves against the directory the
     * tests run from.
     */
    private static final Path KEYS = Paths.get("stubs/quotes/server.p12");
    /**
     * Temp file the server answers from; quotes() overwrites it, so the next poll round sees new
     * prices without restarting the server.
     */
    private static Path data;
    /**
     * One server for the whole class; the stopped-server test closes it and must start a new one,
     * which stopQuotes then closes.
     */
    private static QuoteServer server;

    private Application app;
    private MainActivity activity;
    private ServiceController<RadarService> controller;

    @BeforeClass
    public static void startQuotes() throws Exception {
        data = Files.createTempFile("quotes", ".json");
        server = QuoteServer.start(data, KEYS);
    }

    @AfterClass
    public static void stopQuotes() {
        server.close();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Answer.launch();
        // SoundPlayer keeps its queues and playing flag in static fields, so a sound left by an
        // earlier test would skew the playing assertions.
        SoundPlayer.pendingQueue.clear();
        SoundPlayer.playing = false;
        SoundPlayer.tts = null;
        SoundPlayer.ttsQueue.clear();
    }

    /**
     * Builds one pair: priceUsd as a string, market cap price × 1e6 (2.0 gives $2.00M), and fixed
     * changes m5 1.5, h1 -12, h6 3 and h24 40, which the alarm tests read back.
     */
    private static JSONObject pair(String chain, String address, double price, double liquidity) throws Exception {
        return new JSONObject().put("chainId", chain).put("baseToken", new JSONObject().put("address", address))
                .put("priceUsd", String.valueOf(price)).put("liquidity", new JSONObject().put("usd", liquidity))
                .put("marketCap", price * 1e6)
                .put("priceChange", new JSONObject().put("m5", 1.5).put("h1", -12.0).put("h6", 3).put("h24", 40));
    }

    private static void quotes(JSONArray dexscreener, JSONArray jupiter) throws Exception {
        String body = new JSONObject().put("dexscreener", dexscreener).put("jupiter", jupiter).toString();
        Files.write(data, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The token's price on its most liquid pair, between two less liquid ones. */
    private static void price(double sol) throws Exception {
        // The decoys at 10× and 3× would show in an alert's price if another pair were taken; the
        // liquidity of 5000 is what the liq alarm reports as $5000.00.
        quotes(new JSONArray().put(pair("solana", SOL, sol * 10, 1)).put(pair("solana", SOL, sol, 5000))
                .put(pair("solana", SOL, sol * 3, 2)), new JSONArray());
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("jackradar", 0);
    }

    private static JSONObject token(String mint, String symbol) throws Exception {
        return new JSONObject().put("mint", mint).put("symbol", symbol);
    }

    /** Syncs the config from the Dart side and starts the service that sync asked for. */
    private void start(JSONObject cfg) {
        call(activity, "sync", cfg.toString());
        // Sync only records a start request; nothing runs until the controller below is built with
        // that same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RadarService.class.getName(), started.getComponent().getClassName());
        // startCommand passes flags 0 and start id 1; idling the poll looper then runs the first
        // round at once, so assertions can follow directly.
        controller = Robolectric.buildService(RadarService.class, started).create().startCommand(0, 1);
        pollLooper().idle();
    }

    private Looper looper() {
        // Reads the service's private pollThread by reflection, so renaming that field breaks
        // every round-based test.
        HandlerThread thread = ReflectionHelpers.getField(controller.get(), "pollThread");
        return thread.getLooper();
    }

    private org.robolectric.shadows.ShadowLooper pollLooper() {
        return shadowOf(looper());
    }

    /** The next round of the poll loop, refreshSeconds later. */
    private void nextRound() {
        // Robolectric's loopers share one clock: advancing the main looper 10 seconds makes the
        // poll thread's delayed message due, and idling the poll looper runs it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        pollLooper().idle();
    }

    private Notification notification(int id) {
        // The shadow returns null for an id that was never posted.
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private JSONArray log() throws Exception {
        // getLog answers a JSON string with the newest entry at index 0.
        return new JSONArray((String) call(activity, "getLog", null).value);
    }

    @Test
    public void levelAlertsFireOncePerZoneAndRearm() throws Exception {
        // A full log of 100 old entries: after the first alert the length stays 100 and old 0
        // moves to index 1, so the oldest entry, old 99, is dropped.
        JSONArray oldLog = new JSONArray();
        for (int i = 0; i < 100; i++) oldLog.put(new JSONObject().put("old", i));
        prefs().edit().putString("log", oldLog.toString()).apply();
        // Entry 1.0 and price 1.3 give +30 %: past +20 but short of +50, so the first round fires
        // +20.
        price(1.3);
        JSONObject cfg = new JSONObject().put("monitoring", true).put("rearmPoints", 5)
                .put("tokens", new JSONArray().put(token(SOL, "$JACK").put("entry", 1.0)))
                .put("levels", new JSONArray()
                        .put(new JSONObject().put("pct", 20).put("tone", "up1"))
                        .put(new JSONObject().put("pct", 50).put("tone", "up2"))
                        .put(new JSONObject().put("pct", 100).put("tone", "up3").put("on", false))
                        .put(new JSONObject().put("pct", -30).put("tone", "down1"))
                        .put(new JSONObject().put("pct", -45.3).put("tone", "down2")));
        start(cfg);

        // Level alerts are posted under the mint's hash code, so each token's later alerts replace
        // its earlier one.
        Notification alert = notification(SOL.hashCode());
        assertEquals("$JACK +30.0 %", title(alert));
        assertTrue(text(alert).startsWith("Prekročená hranica +20 % · cena $1.30"));
        JSONArray log = log();
        assertEquals(100, log.length());
        assertEquals(20, log.getJSONObject(0).getInt("level"));
        assertEquals(0, log.getJSONObject(1).getInt("old"));
        // The alert's tone and speech are queued on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SoundPlayer.playing);
        // 1001 is the summary notification; its text counts tokens and custom alarms.
        assertTrue(text(notification(1001)).startsWith("1 tokenov · 0 vlastných alarmov · "));

        price(1.35); // the same zone: no alert
        nextRound();
        assertEquals(20, log().getJSONObject(0).getInt("level"));
        price(2.5); // the enabled 50 is the deepest crossed
        nextRound();
        assertEquals(50, log().getJSONObject(0).getInt("level"));
        price(1.4); // 40 is more than 5 below 50: re-armed at 20
        nextRound();
        // The zone is stored as a float under zone|mint|entry, with entry 1.0 written as 1.0.
        assertEquals(20f, prefs().getFloat("zone|" + SOL + "|1.0", 0f), 0f);
        // 1.6 is +60 %: back above 50 from the re-armed 20 zone, so +50 fires again.
        price(1.6);
        nextRound();
        assertEquals(50, log().getJSONObject(0).getInt("level"));
        price(0.6); // from the +50 zone straight past -30: the flip fires
        nextRound();
        assertEquals(-30, log().getJSONObject(0).getInt("level"));
        assertTrue(text(notification(SOL.hashCode())).startsWith("Prekročená hranica -30 %"));
        price(1.25); // and straight back past +20
        nextRound();
        assertEquals(20, log().getJSONObject(0).getInt("level"));
        assertEquals(20f, prefs().getFloat("zone|" + SOL + "|1.0", 0f), 0f);
        price(0.5); // a fractional level fires once, though its stored zone reads back as 45.29999
        nextRound();
        // The second round adds nothing: the top entries stay -45.3 then 20, so -30, also crossed,
        // was never logged separately.
        nextRound();
        assertEquals(-45.3, log().getJSONObject(0).getDouble("level"), 0);
        assertEquals(20, log().getJSONObject(1).getInt("level"));
        assertTrue(prefs().getLong("lastPoll", 0) > 0);
        controller.destroy();
    }

    @Test
    public void waitingTokenTakesItsFirstPriceAsEntry() throws Exception {
        // The EVM price comes only from the first list; the Solana mint appears only in Jupiter's
        // list, whose entries carry id, usdPrice and liquidity.
        quotes(new JSONArray().put(pair("ethereum", EVM.toLowerCase(), 0.002, 100)),
                new JSONArray().put(new JSONObject().put("id", SOL).put("usdPrice", 0.5).put("liquidity", 10)));
        JSONObject cfg = new JSONObject().put("monitoring", true)
                .put("tokens", new JSONArray()
                        .put(token(EVM, "Wait").put("chain", "ethereum").put("waiting", true))
                        .put(token(SOL, "Jup").put("waiting", true)));
        start(cfg);
        // The id hashes "listed" plus the address as configured, not the lowercased quote address.
        Notification listed = notification(("listed" + EVM).hashCode());
        assertEquals("Wait sa začal obchodovať", title(listed));
        // A Solana mint that DexScreener lacks is priced by Jupiter.
        assertEquals(java.util.Map.of(EVM, 0.002, SOL, 0.5), call(activity, "autoEntries", null).value);
        assertEquals("prvá cena", log().getJSONObject(0).getString("custom"));
        controller.destroy();
    }

    @Test
    public void customAlarmsFireOnTheirMetricAndRearm() throws Exception {
        price(2.0);
        // Four alarms: a one-shot price ≥ 1.5 with no mint, which still fires for Cat; a repeating
        // 1 h change ≤ -10 on every mint with no cooldown; a repeating 20 % drop from the peak;
        // and a disabled one whose price ≥ 0 would always match.
        JSONObject cfg = new JSONObject().put("monitoring", true)
                .put("tokens", new JSONArray().put(token(SOL, "Cat").put("entry", 1.0)))
                .put("alarms", new JSONArray()
                        .put(new JSONObject().put("id", "once").put("metric", "price").put("value", 1.5).put("tone", "bell"))
                        .put(new JSONObject().put("id", "hour").put("mint", "*").put("metric", "ch1h").put("above", false)
                                .put("value", -10).put("repeat", true).put("cooldownMin", 0))
                        .put(new JSONObject().put("id", "trail").put("mint", SOL).put("metric", "trail").put("value", 20)
                                .put("repeat", true))
                        .put(new JSONObject().put("id", "off").put("metric", "price").put("value", 0).put("on", false)));
        start(cfg);
        // Custom alarm notifications use the hash of ca|id|mint.
        String onceKey = "ca|once|" + SOL;
        assertEquals("Cat: cena $2.00", title(notification(onceKey.hashCode())));
        assertEquals("Teraz $2.00 · podmienka ≥ $1.50", text(notification(onceKey.hashCode())));
        assertEquals("Cat: zmena za 1 h -12.0 %", title(notification(("ca|hour|" + SOL).hashCode())));
        // Both once and hour fired, yet only the one-shot is listed.
        assertEquals(java.util.List.of("once"), call(activity, "firedAlarms", null).value);
        // 3 counts the enabled alarms and leaves out off.
        assertTrue(text(notification(1001)).startsWith("1 tokenov · 3 vlastných alarmov"));
        int logged = log().length();

        price(1.5); // 25 % below the peak of 2.0
        nextRound();
        assertEquals("Cat: pokles od vrcholu +25.0 %", title(notification(("ca|trail|" + SOL).hashCode())));
        assertEquals(logged + 1, log().length()); // the one-shot and the held ones stay quiet

        // Re-armed once the condition clears: the repeat alarm with no cooldown fires again, the
        // one with the 10 minute cooldown does not.
        quotes(new JSONArray().put(pair("solana", SOL, 3.0, 5000).put("priceChange", new JSONObject().put("h1", 5))), new JSONArray());
        nextRound();
        price(1.0);
        // At 1.0, h1 is -12 again, so hour fires again; the drop from the peak is far past 20 %,
        // yet trail stays quiet.
        nextRound();
        JSONArray log = log();
        assertEquals(logged + 2, log.length());
        assertEquals("zmena za 1 h", log.getJSONObject(0).getString("custom"));

        // After rearmAlarm over the channel, price 2.0 ≥ 1.5 fires the one-shot again.
        call(activity, "rearmAlarm", "once");
        price(2.0);
        nextRound();
        assertEquals("cena", log().getJSONObject(0).getString("custom"));
        controller.destroy();
    }

    @Test
    public void eachAlarmMetricReadsItsValue() throws Exception {
        price(2.0);
        // Every alarm has value 0 with the default ≥, and each metric here is positive, so all six
        // fire in the first round.
        JSONArray alarms = new JSONArray();
        for (String metric : new String[]{"pct", "mcap", "liq", "ch5m", "ch6h", "ch24h"}) {
            alarms.put(new JSONObject().put("id", metric).put("metric", metric).put("value", 0));
        }
        start(new JSONObject().put("monitoring", true).put("alarms", alarms)
                .put("tokens", new JSONArray().put(token(SOL, "M").put("entry", 1.0))));
        JSONArray log = log();
        // Maps each entry's custom label to its shown value; the exact-map assert also proves
        // nothing else was logged.
        java.util.Map<String, String> shown = new java.util.HashMap<>();
        for (int i = 0; i < log.length(); i++) {
            shown.put(log.getJSONObject(i).getString("custom"), log.getJSONObject(i).getString("shown"));
        }
        // Worked: pct is 2.0 against entry 1.0, +100 %; mcap is 2.0 × 1e6; liq is the 5000 of the
        // most liquid pair; the changes are pair()'s m5, h6 and h24.
        assertEquals(java.util.Map.of("od vstupu", "+100.0 %", "trhová kap.", "$2.00M", "likvidita", "$5000.00",
                "zmena za 5 min", "+1.5 %", "zmena za 6 h", "+3.0 %", "zmena za 24 h", "+40.0 %"), shown);
        controller.destroy();
    }

    @Test
    public void quietHoursHoldTheSoundBackAndSmsGoesOut() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        price(2.0);
        // A window from one hour back to two ahead always holds the current hour, even across
        // midnight: at hour 0 it runs from 23 to 2.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        JSONObject cfg = new JSONObject().put("monitoring", true).put("smsOn", true).put("smsNumber", "+421900000001")
                .put("quietOn", true).put("quietFrom", (hour + 23) % 24).put("quietTo", (hour + 2) % 24)
                .put("tokens", new JSONArray().put(token(SOL, "Q").put("entry", 1.0)))
                .put("levels", new JSONArray().put(new JSONObject().put("pct", 50)));
        start(cfg);
        assertNotNull(notification(SOL.hashCode()));
        shadowOf(Looper.getMainLooper()).idle();
        // The alert is still posted, but once the main looper runs nothing plays and nothing is
        // queued.
        assertFalse(SoundPlayer.playing);
        assertTrue(SoundPlayer.pendingQueue.isEmpty());
        assertTrue(text(notification(1001)).endsWith(" · nočný pokoj"));
        String sms = String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
        assertEquals("Jack Radar: Q +100.0 %\nPrekročená hranica +50 % · cena $2.00 (vstup $1.00)", sms);
        controller.destroy();
    }

    @Test
    public void runsInTheForegroundCountsMinutesAndStopsOnSync() throws Exception {
        price(1.0);
        long now = System.currentTimeMillis();
        // Seeded counter: 3 minutes so far, last stamp 5 min 1 s ago. The first round adds the 5
        // whole minutes, giving 8, and moves the stamp forward by those 5 minutes, leaving it
        // about 1 s old.
        prefs().edit().putLong("jackMinutes", 3).putLong("jackLastTs", now - 5 * 60_000L - 1_000L).apply();
        start(new JSONObject().put("monitoring", true).put("wakeLock", true)
                .put("tokens", new JSONArray().put(token(SOL, "Up"))));
        RadarService service = controller.get();
        // The summary notification 1001 is the foreground notification, with the data-sync type.
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, service.getForegroundServiceType());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(true, ((java.util.Map<?, ?>) call(activity, "status", null).value).get("running"));
        assertEquals(8, prefs().getLong("jackMinutes", 0));
        assertEquals(now - 1_000L, prefs().getLong("jackLastTs", 0), 1_000L);

        // A second start command keeps one poll loop.
        controller.startCommand(0, 2);
        pollLooper().idle();
        // Walks the poll looper's pending messages through MessageQueue's private mMessages list;
        // a duplicate loop would leave two.
        int loops = 0;
        for (Object m = ReflectionHelpers.getField(looper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) loops++;
        assertEquals(1, loops);

        call(activity, "sync", new JSONObject().put("monitoring", false).toString());
        assertEquals(RadarService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertFalse(RadarService.Companion.getRunning());
        // Teardown removes jackLastTs and releases the wake lock.
        assertFalse(prefs().contains("jackLastTs"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void noticesForNoTokensAndForAStoppedQuoteServer() throws Exception {
        // Robolectric resets shadow state between tests, so the null below means this service
        // created no wake lock.
        start(new JSONObject().put("monitoring", true).put("wakeLock", false).put("tokens", new JSONArray()));
        assertEquals("Žiadne tokeny na sledovanie", text(notification(1001)));
        assertNull(ShadowPowerManager.getLatestWakeLock());
        controller.destroy();

        // With the server stopped the first poll fails, and the summary shows the error.
        server.close();
        try {
            start(new JSONObject().put("monitoring", true).put("tokens", new JSONArray().put(token(SOL, "X"))));
            assertTrue(text(notification(1001)).startsWith("Chyba sledovania: "));
            controller.destroy();
        } finally {
            // Restarted on the same file and keys even if an assert fails, so later tests and
            // stopQuotes still have a server.
            server = QuoteServer.start(data, KEYS);
        }
    }

    @Test
    public void bootStartsTheServiceOnlyWithMonitoringOn() throws Exception {
        // With monitoring false in the saved config, a boot broadcast starts nothing.
        prefs().edit().putString("config", "{\"monitoring\":false}").apply();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        prefs().edit().putString("config", "{\"monitoring\":true}").apply();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RadarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
