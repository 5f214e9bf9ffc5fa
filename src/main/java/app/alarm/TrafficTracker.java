/*
 * Measures this process's network traffic from the kernel's per-uid byte counters and keeps
 * running totals in the "jackradar_data" preferences. Each collect call reads the counters and
 * turns the change since the stored lastRx/lastTx into a delta. It adds that delta to the rx/tx
 * totals, to the mobile or wifi total, and to today's bucket in a JSON map of days, then writes
 * everything back in one edit. The returned map always carries the stored totals, even when the
 * counters are unsupported and nothing is updated.
 */
package app.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.TrafficStats;
import android.os.Process;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.sequences.SequencesKt;

/** 流量统计单例：用本进程 uid 的收发字节数与上次采样点 lastRx/lastTx 的差值累加到 totalRx/totalTx，
* 同时按网络类型(mobile/wifi)和日期分桶保存；读数比上次小时整段计入，首次采样只记基准不计入。
* baselineBytes 每个进程只建立一次，session 为本进程内的累计增量。 */
public final class TrafficTracker {

    /**
     * Total bytes seen by the first collect call in this process; -1 means not yet set. Being
     * static, it resets only when the process restarts.
     */
    public static long baselineBytes = -1;

    public static final TrafficTracker INSTANCE = new TrafficTracker();

    /**
     * Synchronized because each call reads, changes and rewrites the same preference keys; two
     * overlapping calls could otherwise both add the same delta.
     */
    public final synchronized Map collect(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("jackradar_data", Context.MODE_PRIVATE);
        int uid = Process.myUid();
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        // 读数为 UNSUPPORTED(-1) 或负值时当作不支持
        boolean supported = rx != TrafficStats.UNSUPPORTED && tx != TrafficStats.UNSUPPORTED && rx >= 0 && tx >= 0;

        long totalRx = sp.getLong("totalRx", 0);
        long totalTx = sp.getLong("totalTx", 0);
        long mobile = sp.getLong("mobile", 0);
        long wifi = sp.getLong("wifi", 0);
        long since = sp.getLong("since", 0);
        JSONObject days;
        try {
            // A missing value parses as an empty map. A corrupt one is replaced by an empty map,
            // so the old day buckets are dropped at the next save.
            days = new JSONObject(sp.getString("days", "{}"));
        } catch (Exception e) {
            days = new JSONObject();
        }

        String network = "w";
        try {
            // Falls back to "w" when there is no active network, no capabilities, or the lookup
            // throws, so traffic not positively on a cellular transport counts as wifi.
            ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            network = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "m" : "w";
        } catch (Exception e) {
        }

        if (supported) {
            boolean hasLast = sp.contains("lastRx");
            long lastRx = sp.getLong("lastRx", 0);
            long lastTx = sp.getLong("lastTx", 0);
            // Example: lastRx 500 and rx 800 give 300; a later rx of 200, below 500 after a
            // counter reset, adds all 200.
            long dRx = !hasLast ? 0 : (rx >= lastRx ? rx - lastRx : rx);
            long dTx = !hasLast ? 0 : (tx >= lastTx ? tx - lastTx : tx);
            // since is set on the first supported sample and kept from then on.
            if (since == 0) since = System.currentTimeMillis();
            long delta = dRx + dTx;

            totalRx += dRx;
            totalTx += dTx;
            if (network.equals("m")) {
                mobile += delta;
            } else {
                wifi += delta;
            }
            // Locale.US keeps the digits ASCII so the yyyyMMdd keys sort as dates; the day follows
            // the device's default time zone.
            String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            JSONObject bucket = days.optJSONObject(today);
            if (bucket == null) {
                bucket = new JSONObject();
            }
            try {
                bucket.put(network, bucket.optLong(network, 0) + delta);
                days.put(today, bucket);
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
            // 按日期键筛出要删除的桶
            Iterator<String> iter = days.keys();
            // Sorting the yyyyMMdd keys puts them in date order, and dropLast leaves every key
            // except the newest 30 as the list to delete; with 32 days stored the two oldest go,
            // with 30 or fewer nothing does.
            List<String> keys = CollectionsKt.dropLast(CollectionsKt.sorted(SequencesKt.toList(SequencesKt.asSequence(iter))), 30);
            for (String k : keys) {
                days.remove(k);
            }
            sp.edit()
                    .putLong("lastRx", rx)
                    .putLong("lastTx", tx)
                    .putLong("totalRx", totalRx)
                    .putLong("totalTx", totalTx)
                    .putLong("mobile", mobile)
                    .putLong("wifi", wifi)
                    .putLong("since", since)
                    .putString("days", days.toString())
                    .apply();
        }

        long total = totalRx + totalTx;
        // Set even when counters are unsupported, so session then measures from the stored totals.
        if (baselineBytes < 0) {
            baselineBytes = total;
        }
        // days is returned as a JSON string; session is clamped at 0 in case the stored totals
        // fall below the baseline.
        return MapsKt.mapOf(
                new Pair("supported", supported),
                new Pair("rx", totalRx),
                new Pair("tx", totalTx),
                new Pair("mobile", mobile),
                new Pair("wifi", wifi),
                new Pair("since", since),
                new Pair("session", Math.max(0, total - baselineBytes)),
                new Pair("network", network),
                new Pair("days", days.toString())
        );
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave without a throws clause; the declared
        // RuntimeException is never returned and only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
