/*
 * Runs as a foreground Android service that polls token quotes on a background handler thread and
 * posts notifications when a token's change from its entry price crosses configured levels or when
 * a custom alarm's condition starts to hold. The JSON config is read from shared preferences under
 * "config" each round: pollTask calls poll and then re-posts itself after refreshSeconds, never
 * sooner than 10 seconds. poll fetches DexScreener quotes per chain in batches of 30, fills gaps
 * for Solana tokens from Jupiter, then checks level zones and custom alarms. Their armed, zone,
 * peak and cooldown state is kept in the same preferences. onCreate must build the thread before
 * onStartCommand posts the first poll, and onDestroy stops the loop and releases the wake lock.
 */
package com.zalberen.jack_radar

import util.RadarUtils
import app.alarm.AlertMessages
import app.alarm.SoundPlayer
import alarm.TokenStats
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.PowerManager
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

class RadarService : Service() {

    companion object {
        /**
         * Set true in onStartCommand and false in onDestroy, and volatile so reads from other
         * threads see the latest value.
         */
        @Volatile
        var running = false

        /**
         * Picks a scale by magnitude: 1234567.0 gives "1.23M", 12345.0 gives "12.3K", 5000.0 gives
         * "5000.00" and 0.005 gives "0.00500". Negative values fall through to the last branch.
         */
        private fun formatCompact(value: Double): String = when {
            value >= 1e9 -> "%.2fB".format(Locale.US, value / 1e9)
            value >= 1e6 -> "%.2fM".format(Locale.US, value / 1e6)
            value >= 10000.0 -> "%.1fK".format(Locale.US, value / 1000.0)
            value >= 1.0 -> "%.2f".format(Locale.US, value)
            value >= 0.01 -> "%.4f".format(Locale.US, value)
            else -> "%.3g".format(Locale.US, value)
        }

        /**
         * The cast means only https URLs work here. Any status other than 200 throws, and the
         * connection is disconnected on both success and failure. Timeouts are 12 s to connect and
         * 15 s to read.
         */
        private fun fetchUrl(url: String): String {
            val connection = URL(url).openConnection() as HttpsURLConnection
            connection.connectTimeout = 12000
            connection.readTimeout = 15000
            connection.setRequestProperty("Accept", "application/json")
            try {
                if (connection.responseCode != 200) throw RuntimeException("HTTP ${connection.responseCode}")
                return connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }

        // EVM-style addresses are compared case-insensitively.
        private fun normalizeAddress(address: String): String =
            if (address.startsWith("0x") && address.length == 42) address.lowercase(Locale.US) else address

        /**
         * Reads the value through optString, so both numeric and quoted-string values parse. A
         * missing key, JSON null or an unparsable string gives null.
         */
        private fun JSONObject.optDoubleOrNull(key: String): Double? =
            if (has(key) && !isNull(key)) optString(key).toDoubleOrNull() else null

        /**
         * For example, 12.34 as a percent gives "+12.3 %", and 1500000.0 as a value gives
         * "$1.50M".
         */
        private fun formatValue(percent: Boolean, value: Double): String =
            if (percent) "${formatPercent(value)} %" else "\$" + formatCompact(value)

        /**
         * Only positive values get a "+". Zero gets no sign, and negatives keep the "-" from
         * formatting.
         */
        private fun formatPercent(value: Double): String =
            (if (value > 0.0) "+" else "") + "%.1f".format(Locale.US, value)
    }

    /**
     * Created in onCreate. Every pollTask run happens on this one thread, so lastFiredAt and the
     * poll state are touched only from it.
     */
    private lateinit var pollThread: HandlerThread
    private lateinit var pollHandler: Handler

    /**
     * Lazy because a Service's Context is not ready while its fields are being initialised.
     */
    private val prefsHolder = lazy { getSharedPreferences(RadarUtils.JS_PREFS_NAME, Context.MODE_PRIVATE) }
    private val prefs: SharedPreferences get() = prefsHolder.value

    /**
     * Last query time per mint, held only in memory, so it starts empty whenever the service
     * object is created.
     */
    private val lastFiredAt = HashMap<String, Long>()

    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Holding is idempotent while a lock exists. The lock is not reference counted, so a single
     * release frees it, and it is acquired with no timeout.
     */
    private fun setWakeLockHeld(held: Boolean) {
        if (held) {
            if (wakeLock == null) {
                val pm = getSystemService(PowerManager::class.java)
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "jackradar:poll").apply {
                    setReferenceCounted(false)
                    acquire()
                }
            }
        } else {
            wakeLock?.let { if (it.isHeld) it.release() }
            wakeLock = null
        }
    }

    /**
     * Errors replace the text of status notification 1001, with network timeouts and unknown hosts
     * shown separately. The reschedule sits after the catch, so the loop keeps running after a
     * failure.
     */
    private val pollTask = object : Runnable {
        override fun run() {
            countRunningMinutes()
            try {
                val raw = prefs.getString("config", null)
                    ?: throw RuntimeException("Chýba konfigurácia sledovania")
                poll(JSONObject(raw))
            } catch (e: Exception) {
                val manager = getSystemService(NotificationManager::class.java)
                val text = if (e is java.net.UnknownHostException || e is java.net.SocketTimeoutException)
                    "Výpadok siete – skúsim znova o chvíľu"
                else
                    "Chyba sledovania: ${e.message}"
                manager.notify(
                    1001,
                    buildNotification(text),
                )
            }
            // The config is read again so interval changes apply on the next round. A missing or
            // invalid config gives 10, and refreshSeconds 5 is raised to 10, giving 10000 ms.
            val interval = try {
                val cfg = JSONObject(prefs.getString("config", "") ?: "")
                cfg.optInt("refreshSeconds", 10).coerceAtLeast(10)
            } catch (e: Exception) { 10 }
            pollHandler.postDelayed(this, interval * 1000L)
        }
    }

    /** Adds the whole minutes since jackLastTs to jackMinutes and moves jackLastTs on by them. */
    private fun countRunningMinutes() {
        val now = System.currentTimeMillis()
        val last = prefs.getLong("jackLastTs", 0L)
        if (last <= 0L) {
            prefs.edit().putLong("jackLastTs", now).apply()
            return
        }
        // Only whole minutes are counted, and jackLastTs moves forward by exactly those minutes,
        // so leftover seconds carry over. If it was 150 s ago, 2 minutes are added, jackLastTs
        // moves 120 s and 30 s remain. A clock set backwards gives a negative count and nothing
        // changes.
        val minutes = (now - last) / 60_000L
        if (minutes <= 0L) return
        prefs.edit().putLong("jackMinutes", prefs.getLong("jackMinutes", 0L) + minutes)
            .putLong("jackLastTs", last + minutes * 60_000L).apply()
    }

    /**
     * The notification channels are created before anything can notify, and the looper thread must
     * exist before onStartCommand posts to pollHandler.
     */
    override fun onCreate() {
        super.onCreate()
        RadarUtils.createNotificationChannels(this)
        pollThread = HandlerThread("radar-poll").apply { start() }
        pollHandler = Handler(pollThread.looper)
    }

    /**
     * Calls startForeground at once with id 1001, passing the data-sync type on API 34 and above.
     * Removing callbacks before posting keeps repeated starts from running two poll chains. The
     * wake lock follows config "wakeLock", which defaults to true, so false releases a lock
     * already held.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = buildNotification("Spúšťam sledovanie…")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(1001, notification)
        }
        running = true
        val wantWakeLock = try {
            JSONObject(prefs.getString("config", "") ?: "")
                .optBoolean("wakeLock", true)
        } catch (e: Exception) { true }
        setWakeLockHeld(wantWakeLock)
        pollHandler.removeCallbacks(pollTask)
        pollHandler.post(pollTask)
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Dropping jackLastTs means the time the service was stopped is not counted; the next
     * countRunningMinutes only restamps it. quitSafely lets an already queued message finish
     * first.
     */
    override fun onDestroy() {
        running = false
        prefs.edit().remove("jackLastTs").apply()
        pollHandler.removeCallbacks(pollTask)
        pollThread.quitSafely()
        setWakeLockHeld(false)
        super.onDestroy()
    }

    /**
     * Every status update and the foreground notification share id 1001, so each call replaces the
     * text. Tapping it opens MainActivity.
     */
    private fun buildNotification(text: String): Notification {
        val openApp = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        return Notification.Builder(this, "radar_status")
            .setSmallIcon(R.drawable.ic_notif)
            .setContentTitle("Jack Radar")
            .setContentText(text)
            .setOngoing(true)
            .setContentIntent(openApp)
            .build()
    }

    private fun poll(cfg: JSONObject) {
        val tokens = cfg.optJSONArray("tokens") ?: JSONArray()
        val trackedTokens = (0 until tokens.length()).map { tokens.getJSONObject(it) }
        if (trackedTokens.isEmpty()) {
            getSystemService(NotificationManager::class.java)
                .notify(1001, buildNotification("Žiadne tokeny na sledovanie"))
            return
        }
        // A token is due once its own "every" seconds, minus 2 s of slack for timing jitter, have
        // passed. With every 10 it is due after 8000 ms, and every 0 makes it due each round.
        val now = System.currentTimeMillis()
        // Only tokens whose own refresh interval has elapsed are queried this round.
        val dueTokens = trackedTokens.filter { token ->
            val mint = token.getString("mint")
            val every = token.optInt("every", 0) * 1000L
            val last = lastFiredAt[mint] ?: 0L
            (now - last) >= (every - 2000L)
        }
        // Stamped before fetching, so a failed fetch still waits the full interval.
        dueTokens.forEach { lastFiredAt[it.getString("mint")] = now }

        // Tokens that are not due get no stats this round, so their levels and alarms are skipped
        // below.
        val statsByMint: Map<String, TokenStats> = if (dueTokens.isEmpty()) {
            HashMap()
        } else {
            val quotes = HashMap<String, TokenStats>()
            // Maps the normalised address back to the configured mint and chain, so addresses that
            // differ only in case still match. A duplicated mint keeps its last entry.
            val byAddress = dueTokens.associate {
                normalizeAddress(it.getString("mint")) to (it.getString("mint") to it.optString("chain", "solana"))
            }
            var okBatches = 0
            var quoteError: Exception? = null
            for ((chain, chainTokens) in dueTokens.groupBy { it.optString("chain", "solana") }) {
                for (batch in chainTokens.map { it.getString("mint") }.chunked(30)) {
                    val tokensArr = try {
                        val addresses = batch.joinToString(",")
                        val body = fetchUrl("https://api.dexscreener.com/tokens/v1/$chain/$addresses")
                        JSONArray(body)
                    } catch (e: Exception) {
                        // A failed batch records the error and moves on to the other batches and
                        // chains.
                        quoteError = e
                        continue
                    }
                    okBatches++

                    for (i in 0 until tokensArr.length()) {
                        val pair = tokensArr.getJSONObject(i)
                        val baseAddr = pair.optJSONObject("baseToken")?.optString("address") ?: continue
                        val (mint, mintChain) = byAddress[normalizeAddress(baseAddr)] ?: continue
                        // A pair whose chainId differs from the token's configured chain is
                        // ignored.
                        if (mintChain != pair.optString("chainId")) continue
                        val priceUsd = pair.optDoubleOrNull("priceUsd") ?: continue
                        val prevLiq = quotes[mint]?.liquidity ?: 0.0
                        val liq = pair.optJSONObject("liquidity")?.optDoubleOrNull("usd") ?: 0.0
                        // Of several pairs for one token, the most liquid one wins.
                        if (quotes[mint] != null && liq <= prevLiq) continue
                        val priceChange = pair.optJSONObject("priceChange")
                        quotes[mint] = TokenStats(
                            price = priceUsd, marketCap = pair.optDoubleOrNull("marketCap"), liquidity = liq,
                            change5m = priceChange?.optDoubleOrNull("m5"), change1h = priceChange?.optDoubleOrNull("h1"),
                            change6h = priceChange?.optDoubleOrNull("h6"), change24h = priceChange?.optDoubleOrNull("h24")
                        )
                    }
                }
            }
            // Solana tokens without a DexScreener quote are looked up on Jupiter.
            val missingSolana = dueTokens.filter {
                it.optString("chain", "solana") == "solana" && !quotes.containsKey(it.getString("mint"))
            }.map { it.getString("mint") }
            if (missingSolana.isNotEmpty()) {
                for (batch in missingSolana.chunked(50)) {
                    val jup = try {
                        val queryArg = batch.joinToString(",")
                        val json = fetchUrl("https://lite-api.jup.ag/tokens/v2/search?query=$queryArg")
                        JSONArray(json)
                    } catch (e: Exception) { continue }
                    for (j in 0 until jup.length()) {
                        try {
                            val c = jup.getJSONObject(j)
                            val mint = c.optString("id")
                            // The search can return other tokens, so only ids from this batch are
                            // kept.
                            if (!batch.contains(mint)) continue
                            val p = c.optDoubleOrNull("usdPrice") ?: continue
                            quotes[mint] = TokenStats(
                                price = p, marketCap = c.optDoubleOrNull("mcap"),
                                liquidity = c.optDoubleOrNull("liquidity") ?: 0.0,
                                change5m = c.optJSONObject("stats5m")?.optDoubleOrNull("priceChange"),
                                change1h = c.optJSONObject("stats1h")?.optDoubleOrNull("priceChange"),
                                change6h = c.optJSONObject("stats6h")?.optDoubleOrNull("priceChange"),
                                change24h = c.optJSONObject("stats24h")?.optDoubleOrNull("priceChange")
                            )
                        } catch (e: Exception) { break }
                    }
                }
            }
            // Throws only when every DexScreener batch failed; any Jupiter quotes gathered are
            // dropped then. If some batch worked, partial results are used.
            if (okBatches == 0 && quoteError != null) throw quoteError
            quotes
        }

        val inQuiet = if (cfg.optBoolean("quietOn", false)) {
            val from = cfg.optInt("quietFrom", 23)
            val to = cfg.optInt("quietTo", 7)
            val h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            // With from 23 and to 7 the window wraps midnight, so hours 23 and 0–6 are quiet. When
            // from equals to, nothing is quiet.
            if (from <= to) h in from until to else (h >= from || h < to)
        } else false

        val lang = cfg.optString("voiceLang", "en")
        // Zone, arm, peak and cooldown writes collect here and are applied once at the end. Reads
        // through prefs during this poll still see last round's committed values.
        val editPrefs = prefs.edit()

        val stampedAt = System.currentTimeMillis()
        val levels = cfg.optJSONArray("levels") ?: JSONArray()
        val rearmPoints = cfg.optDouble("rearmPoints", 5.0)
        for (token in trackedTokens) {
            if (!token.optBoolean("alerts", true)) continue
            val mint = token.getString("mint")
            val stats = statsByMint[mint] ?: continue
            val price = stats.price
            val symbol = token.optString("symbol", "token")

            val localKey = "autoentry|$mint"
            // A configured entry above 0 wins, and otherwise the stored auto entry is used.
            var entry = token.optDouble("entry", 0.0).takeIf { it > 0 }
                ?: prefs.getString(localKey, null)?.toDoubleOrNull()
            if (entry == null) {
                // Tokens without an entry are skipped unless marked waiting.
                if (!token.optBoolean("waiting", false)) continue
                // The first price seen for a token that just started trading becomes its entry.
                prefs.edit().putString(localKey, price.toString()).apply()
                val spokenName = SoundPlayer.normalizeSymbol(symbol)
                RadarUtils.notify(this, "levelup", "listed$mint".hashCode(),
                    "$symbol sa začal obchodovať",
                    "Prvá cena \$${formatCompact(price)} – od nej sa teraz počítajú alarmy.",
                    inQuiet, AlertMessages.formatMessage("en", 18, spokenName, 0, 24),
                    AlertMessages.formatMessage(lang, 18, spokenName, 0, 24), cfg)
                val logEntry = JSONObject()
                    .put("t", stampedAt).put("mint", mint).put("symbol", symbol)
                    .put("custom", "prvá cena").put("level", 1).put("shown", "\$${formatCompact(price)}")
                    .put("target", "začiatok obchodovania").put("price", price)
                appendLog(logEntry)
                entry = price
            }
            // Skips a stored auto entry of zero or below.
            if (entry <= 0.0) continue

            // With entry 2.0 and price 3.0, change is +50.
            val change = (price / entry - 1.0) * 100.0
            var crossed = 0.0
            var bestTone = ""
            // Keeps the enabled level with the largest absolute pct that the change has reached.
            // With levels 20, 50 and -30 and change 35, crossed is 20.
            for (i in 0 until levels.length()) {
                val lvl = levels.getJSONObject(i)
                if (!lvl.optBoolean("on", true)) continue
                val pct = lvl.optDouble("pct", 0.0)
                val reached = (pct > 0 && change >= pct) || (pct < 0 && change <= pct)
                if (reached && abs(pct) > abs(crossed)) {
                    crossed = pct
                    bestTone = lvl.optString("tone", lvl.optString("slot"))
                }
            }
            // The key includes the entry, so changing a token's entry starts with no stored zone.
            val zoneKey = "zone|$mint|$entry"
            var lastZone = prefs.getFloat(zoneKey, 0f).toDouble()
            // Falling back by rearmPoints from the stored zone re-arms it at the currently crossed level.
            // A level crossed on the other side of zero leaves the zone as it is, so the flip below fires.
            if (crossed * lastZone >= 0 && ((lastZone > 0 && change < lastZone - rearmPoints) || (lastZone < 0 && change > lastZone + rearmPoints)))
                // With lastZone 50, rearmPoints 5 and change 40 (crossed 20), the zone drops to
                // 20, so a later climb past 50 alerts again. If no level is crossed, the zone
                // resets to 0.
                lastZone = crossed
            // Fires when there is no stored zone, when the direction flips, or when a deeper level
            // than the stored one is reached. With lastZone 20, crossing 50 fires. Crossing 20
            // again does not. The zone is stored as a float, so the levels compare as floats.
            if (crossed != 0.0 && ((crossed > 0) != (lastZone > 0) || lastZone == 0.0 || abs(crossed.toFloat()) > abs(lastZone.toFloat()))) {
                val sign = if (crossed > 0) "+" else ""
                val title = "$symbol ${formatPercent(change)} %"
                val spokenName = SoundPlayer.normalizeSymbol(symbol)
                val rounded = abs(change).roundToInt()
                // The id is mint.hashCode(), so a new level alert for a token replaces its
                // previous one.
                RadarUtils.notify(this, bestTone, mint.hashCode(), title,
                    "Prekročená hranica $sign${crossed.toInt()} % · cena \$${formatCompact(price)} (vstup \$${formatCompact(entry)})", inQuiet,
                    AlertMessages.formatChangeAlert("en", spokenName, crossed, rounded),
                    AlertMessages.formatChangeAlert(lang, spokenName, crossed, rounded), cfg)
                val logEntry = JSONObject().put("t", stampedAt).put("mint", mint).put("symbol", symbol)
                    .put("level", crossed).put("change", change).put("price", price)
                appendLog(logEntry)
                lastZone = crossed
            }
            editPrefs.putFloat(zoneKey, lastZone.toFloat())
        }

        val alarms = cfg.optJSONArray("alarms") ?: JSONArray()
        for (i in 0 until alarms.length()) {
            val alarm = alarms.getJSONObject(i)
            if (!alarm.optBoolean("on", true)) continue
            val id = alarm.optString("id")
            val repeat = alarm.optBoolean("repeat", false)
            val firedKey = "cadone|$id"
            // A non-repeating alarm that has fired once is skipped in every later poll.
            if (!repeat && prefs.getBoolean(firedKey, false)) continue
            val metric = alarm.optString("metric")
            val above = alarm.optBoolean("above", true)
            val value = alarm.optDouble("value", Double.NaN)
            if (value.isNaN()) continue
            // "*" applies the alarm to every tracked token.
            val targetMint = alarm.optString("mint", "*")

            for (token in trackedTokens) {
                val mint = token.getString("mint")
                if (targetMint != "*" && targetMint != mint) continue
                val stats = statsByMint[mint] ?: continue
                val price = stats.price
                // With no usable entry this is 0, which makes the "pct" reading null.
                val entry = token.optDouble("entry", 0.0).takeIf { it > 0 }
                    ?: prefs.getString("autoentry|$mint", null)?.toDoubleOrNull() ?: 0.0
                val readingOptional: Double? = when (metric) {
                    "price" -> price
                    "pct" -> if (entry > 0) (price / entry - 1.0) * 100.0 else null
                    "mcap" -> stats.marketCap
                    "liq" -> stats.liquidity
                    "ch5m" -> stats.change5m
                    "ch1h" -> stats.change1h
                    "ch6h" -> stats.change6h
                    "ch24h" -> stats.change24h
                    "trail" -> {
                        // The peak is kept per alarm and mint and updated every poll, even when
                        // nothing fires. With peak 2.0 and price 1.5 the reading is a 25 % drop.
                        val peakKey = "ca|$id|$mint|peak"
                        val peak = max(prefs.getString(peakKey, null)?.toDoubleOrNull() ?: 0.0, price)
                        editPrefs.putString(peakKey, peak.toString())
                        if (peak > 0) (peak - price) / peak * 100.0 else null
                    }
                    else -> null
                }
                // Metrics with no reading leave the armed state unchanged.
                val reading = readingOptional ?: continue

                val satisfied = if (above) reading >= value else reading <= value
                val alarmKey = "ca|$id|$mint"
                val armKey = "$alarmKey|a"
                val wasArmed = prefs.getBoolean(armKey, false)
                // An alarm fires once per crossing and re-arms when the condition stops holding.
                if (!satisfied) {
                    if (wasArmed) editPrefs.putBoolean(armKey, false)
                    continue
                }
                // Arming happens before the cooldown check, so a crossing blocked by the cooldown
                // is used up. That alarm fires again only after the condition stops and then holds
                // again.
                if (wasArmed) continue
                editPrefs.putBoolean(armKey, true)

                val lastKey = "$alarmKey|t"
                // With the default 10 minutes, the same alarm and mint cannot fire again until
                // 600000 ms after their last firing.
                val cooldown = alarm.optInt("cooldownMin", 10) * 60_000L
                if (stampedAt - prefs.getLong(lastKey, 0L) < cooldown) continue

                // Everything except price, market cap and liquidity is shown as a percent.
                val isPercentish = metric != "price" && metric != "mcap" && metric != "liq"
                val rawName = token.optString("symbol", "token")
                val metricName = mapOf(
                    "price" to "cena", "pct" to "od vstupu", "mcap" to "trhová kap.",
                    "liq" to "likvidita", "ch5m" to "zmena za 5 min", "ch1h" to "zmena za 1 h",
                    "ch6h" to "zmena za 6 h", "ch24h" to "zmena za 24 h", "trail" to "pokles od vrcholu"
                )[metric] ?: metric
                val note = alarm.optString("note")
                val actual = formatValue(isPercentish, reading)
                val opDisplay = if (above) "≥" else "≤"
                val target = formatValue(isPercentish, value)
                val suffix = if (note.isEmpty()) "" else " · $note"
                val spokenName = SoundPlayer.normalizeSymbol(rawName)
                val rounded = abs(reading).roundToInt()
                // The id comes from the alarm and mint key, so repeat firings replace their own
                // notification.
                RadarUtils.notify(this, alarm.optString("tone", "ping"), alarmKey.hashCode(),
                    "$rawName: $metricName $actual",
                    "Teraz $actual · podmienka $opDisplay $target$suffix", inQuiet,
                    AlertMessages.formatAlert("en", spokenName, metric,
                        above, reading, rounded),
                    AlertMessages.formatAlert(lang, spokenName, metric,
                        above, reading, rounded), cfg)
                val logEntry = JSONObject().put("t", stampedAt).put("mint", mint).put("symbol", rawName)
                    .put("custom", metricName).put("level", if (above) 1 else -1)
                    .put("shown", formatValue(isPercentish, reading))
                    .put("target", "${if (above) "≥" else "≤"} ${formatValue(isPercentish, value)}").put("price", price)
                appendLog(logEntry)
                editPrefs.putLong(lastKey, stampedAt)
                // The done flag is per alarm, not per mint, so a "*" alarm that fires for one
                // token stops for all tokens from the next poll. Other tokens can still fire in
                // this same poll, because the flag is not committed yet.
                if (!repeat) editPrefs.putBoolean(firedKey, true)
            }
        }
        // Commits all batched state together with the poll time.
        editPrefs.putLong("lastPoll", stampedAt).apply()

        // Counts enabled alarms, including non-repeating ones that have already fired.
        val customCount = (0 until alarms.length()).map { alarms.getJSONObject(it) }
            .count { it.optBoolean("on", true) }
        val quietNote = if (inQuiet) " · nočný pokoj" else ""
        val summary = "${trackedTokens.size} tokenov · $customCount vlastných alarmov · " +
            "${SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())}$quietNote"
        getSystemService(NotificationManager::class.java)
            .notify(1001, buildNotification(summary))
    }

    /**
     * If the stored log fails to parse, it starts again empty. The log is written and applied at
     * once, apart from the batched poll edits.
     */
    private fun appendLog(entry: JSONObject) {
        val combined = try { JSONArray(prefs.getString("log", "[]")) } catch (e: Exception) { JSONArray() }
        val newLog = JSONArray().put(entry)
        // Newest entry first, at most 100 kept.
        for (i in 0 until minOf(combined.length(), 99)) newLog.put(combined.get(i))
        prefs.edit().putString("log", newLog.toString()).apply()
    }

}
