/*
 * Connects calls that arrive as a Q_2 with the Android app. h branches on the string in call.f,
 * reads any argument from call.g, and acts through the MainActivity held in host, mostly on its
 * shared preferences, system services and intents. Most branches call result.d at once. The backup
 * and image branches instead store result in activity.pendingCallback and start a document
 * activity. Voice listing and sound tests post their work to SoundPlayer.mainHandler, so they
 * reply or play later. m is a separate entry point: it reads a "handled" flag from a JSON message
 * and passes it to the y_2 held by the wrapped handler.
 */
package app.alarm

import L.Q_2
import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.speech.tts.TextToSpeech
import android.util.Log
import com.zalberen.jack_radar.MainActivity
import com.zalberen.jack_radar.RadarService
import flutter.view.y_2
import org.json.JSONException
import org.json.JSONObject
import util.RadarUtils
import kotlin.math.abs

/** Handles method calls from Flutter and replies to key events. */
class ChannelHandler(value: Any) : n0.k_2, n0.c_2 {
    /**
     * Kept as Any and cast on use. h expects a MainActivity here, while m expects a ChannelHandler
     * whose own host is the y_2.
     */
    @JvmField
    val host: Any = value

    override fun h(call: Q_2, result: m0.k_2) {
        val activity = host as MainActivity
        when (call.f) {
                "sync" -> {
                    val json = call.g as String
                    // The string is stored before it is parsed, so invalid JSON is still saved as
                    // the config.
                    activity.getPrefs().edit().putString("config", json).apply()
                    // A missing key or unparsable JSON counts as not monitoring, which stops
                    // RadarService.
                    val monitoring = try { JSONObject(json).optBoolean("monitoring", false) } catch (_: Exception) { false }
                    val intent = Intent(activity, RadarService::class.java)
                    if (monitoring) activity.startForegroundService(intent) else activity.stopService(intent)
                    result.d(null)
                }
                "status" -> result.d(mapOf(
                    "running" to RadarService.running,
                    "lastPoll" to activity.getPrefs().getLong("lastPoll", 0),
                    "jackMinutes" to activity.getPrefs().getLong("jackMinutes", 0),
                    "jackLastTs" to (if (RadarService.running) activity.getPrefs().getLong("jackLastTs", 0) else 0L),
                    "smsAllowed" to (activity.checkSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED),
                    "notifications" to activity.getSystemService(NotificationManager::class.java).areNotificationsEnabled(),
                    "batteryUnrestricted" to activity.getSystemService(PowerManager::class.java).isIgnoringBatteryOptimizations(activity.packageName)
                ))
                "getLog" -> result.d(activity.getPrefs().getString("log", "[]"))
                "openBatterySettings" -> {
                    // Uses the raw action string and replies null straight away, without waiting
                    // for the settings screen.
                    activity.startActivity(Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"))
                    result.d(null)
                }
                "rearmAlarm" -> {
                    val id = call.g as String
                    val editor = activity.getPrefs().edit()
                    // The keys come from a snapshot, and all removals are applied in one edit. For
                    // id "7" this removes "cadone|7" and "ca|7|x" but not "ca|70|x", because the
                    // prefix ends with a bar.
                    for (key in activity.getPrefs().all.keys) {
                        if (key == "cadone|$id" || key.startsWith("ca|$id|")) editor.remove(key)
                    }
                    editor.apply()
                    result.d(null)
                }
                "resetZones" -> {
                    val editor = activity.getPrefs().edit()
                    // Clears every key beginning with "zone|" in one batched edit.
                    for (key in activity.getPrefs().all.keys) if (key.startsWith("zone|")) editor.remove(key)
                    editor.apply()
                    result.d(null)
                }
                "openUrl" -> {
                    val uri = Uri.parse(call.g as String)
                    // This is an exact-host allowlist, so a subdomain that is not listed, such as
                    // m.youtube.com, is refused.
                    val hosts = listOf("dexscreener.com", "pump.fun", "solscan.io", "rugcheck.xyz", "www.geckoterminal.com",
                        "homepage.example", "www.homepage.example", "gallery.example", "www.youtube.com", "www.instagram.com",
                        "x.com", "www.tiktok.com",
                        "herohero.co", "community.example", "www.community.example", "feed.example",
                        "etherscan.io", "bscscan.com", "basescan.org", "arbiscan.io", "polygonscan.com",
                        "optimistic.etherscan.io", "snowtrace.io", "tronscan.org", "tonviewer.com")
                    // Only https with a listed host opens a viewer and gives true. Any other
                    // scheme, or a null host, gives false.
                    if (uri.scheme == "https" && hosts.contains(uri.host)) {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                        result.d(true)
                    } else {
                        result.d(false)
                    }
                }
                "listVoices" -> {
                    val lang = call.g as String
                    // Captures result so that the reply can be sent from inside the TextToSpeech
                    // init callback, after h has returned.
                    val reply = { voices: List<Map<String, Any>> -> result.d(voices) }
                    SoundPlayer.mainHandler.post {
                        var engine: TextToSpeech? = null
                        // engine is declared before construction so the init lambda can reach the
                        // instance it belongs to. Each call creates its own engine.
                        engine = TextToSpeech(activity) { status ->
                            val voices: List<Map<String, Any>> = if (status == TextToSpeech.SUCCESS) {
                                try {
                                    // Matches on the language code only, so lang "en" picks up
                                    // both en-US and en-GB voices. A failing voice query gives an
                                    // empty list.
                                    engine?.voices.orEmpty()
                                        .filter { it.locale.language == lang }
                                        .map { mapOf<String, Any>("name" to it.name, "locale" to it.locale.toLanguageTag(), "quality" to it.quality) }
                                } catch (_: Exception) {
                                    emptyList()
                                }
                            } else {
                                emptyList()
                            }
                            reply(voices)
                            // The engine is shut down once the reply has been sent, so it is not
                            // kept after the call.
                            try { engine?.shutdown() } catch (_: Exception) {}
                        }
                    }
                }
                "openVoiceSettings" -> {
                    try {
                        // If the TTS settings action cannot be started, the install-data action is
                        // tried next. If both fail, nothing opens, but result.d(null) still runs.
                        activity.startActivity(Intent("com.android.settings.TTS_SETTINGS"))
                    } catch (_: Exception) {
                        try {
                            activity.startActivity(Intent("android.speech.tts.engine.INSTALL_TTS_DATA"))
                        } catch (_: Exception) {
                        }
                    }
                    result.d(null)
                }
                "testSound" -> {
                    val req = JSONObject(call.g as String)
                    // With pct -12.6, display stays -12.6 and pctVal becomes 13. With pct 0,
                    // display is raised to 0.01, so the value stays positive.
                    val sym = SoundPlayer.normalizeSymbol(req.optString("symbol", "Demotoken"))
                    val delta = req.optDouble("pct", 30.0)
                    val display = if (delta >= 0) kotlin.math.max(delta, 0.01) else delta
                    val pctVal = Math.round(abs(delta)).toInt()
                    // An empty tone string becomes null.
                    val tone = req.optString("tone", "").takeIf { it.isNotEmpty() }
                    val speaks = req.optBoolean("speak", false)
                    // The speech text is built twice: once in English and once in voiceLang, which
                    // defaults to "en".
                    val phraseEn = if (speaks) AlertMessages.formatChangeAlert("en", sym, display, pctVal) else null
                    val phraseVoice = if (speaks) AlertMessages.formatChangeAlert(
                        req.optString("voiceLang", "en"),
                        sym, display, pctVal) else null
                    // JSONObject.put returns the same object, so options is req itself, now
                    // carrying voiceOn.
                    val options = req.put("voiceOn", speaks)
                    val appContext = activity.applicationContext
                    // The queue and the playing flag are only touched inside this post on the main
                    // looper. playNext starts only when nothing is already playing.
                    SoundPlayer.mainHandler.post {
                        SoundPlayer.pendingQueue.add(SpeechRequest(tone, phraseEn, phraseVoice, options))
                        if (!SoundPlayer.playing) SoundPlayer.playNext(appContext)
                    }
                    result.d(null)
                }
                "dataUsage" -> {
                    // Any failure in collect is reported as a map with supported set to false.
                    val map = try { TrafficTracker.INSTANCE.collect(activity) } catch (_: Exception) { mapOf("supported" to false) }
                    result.d(map)
                }
                "exportBackup" -> {
                    // Any earlier stored callback gets d(null) before being replaced, so only one
                    // is held at a time.
                    activity.pendingCallback?.d(null)
                    activity.pendingCallback = result
                    // The JSON to be written is kept on the activity while the create-document
                    // screen is open.
                    activity.pendingContent = call.g as String
                    // Each picker uses its own request code (71, 72, 73), so the activity result
                    // can be matched to the right branch.
                    activity.startActivityForResult(Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("application/json").putExtra(Intent.EXTRA_TITLE, "jack-radar-zaloha.json"), 71)
                }
                "importBackup" -> {
                    // Same hand-off as export, but it opens any file type and stores no content.
                    activity.pendingCallback?.d(null)
                    activity.pendingCallback = result
                    activity.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("*/*"), 72)
                }
                "pickImage" -> {
                    // Same hand-off, limited to image types.
                    activity.pendingCallback?.d(null)
                    activity.pendingCallback = result
                    activity.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT)
                        .addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"), 73)
                }
                "requestSms" -> {
                    // The permission is requested only if it is not yet granted. The reply comes
                    // at once, not after the user decides.
                    if (activity.checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                        activity.requestPermissions(arrayOf(Manifest.permission.SEND_SMS), 2)
                    }
                    result.d(null)
                }
                "testSms" -> {
                    // The JSON argument and a fixed test text are passed to
                    // RadarUtils.sendAlertSms, whose result is returned unchanged.
                    result.d(RadarUtils.sendAlertSms(activity, JSONObject(call.g as String),
                        "skúšobná správa. Takto ti prídu alarmy.", true))
                }
                "requestNotifications" -> {
                    // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU).
                    // Below that, nothing is requested.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                    ) {
                        activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
                    }
                    result.d(null)
                }
                "openNotificationSettings" -> {
                    // The package extra tells the settings screen which app to show.
                    activity.startActivity(Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                        .putExtra("android.provider.extra.APP_PACKAGE", activity.packageName))
                    result.d(null)
                }
                "firedAlarms" -> {
                    // Only entries whose value is Boolean true count. A stored "cadone|7" = true
                    // is reported as "7".
                    val fired = activity.getPrefs().all.filter { it.key.startsWith("cadone|") && it.value == true }
                    result.d(fired.map { it.key.removePrefix("cadone|") })
                }
                "autoEntries" -> {
                    // Values are stored as strings and parsed to Double. "autoentry|abc" = "1.5"
                    // becomes abc → 1.5, while non-numeric or non-string values are dropped.
                    result.d(activity.getPrefs().all.filterKeys { it.startsWith("autoentry|") }.mapNotNull { (key, value) ->
                        (value as? String)?.toDoubleOrNull()?.let { key.removePrefix("autoentry|") to it }
                    }.toMap())
                }
                "resetJackMinutes" -> {
                    // Removes the minute total and restarts jackLastTs at the current time in a
                    // single edit.
                    activity.getPrefs().edit().remove("jackMinutes").putLong("jackLastTs", System.currentTimeMillis()).apply()
                    result.d(null)
                }
                "resetDataUsage" -> {
                    // Holds the TrafficTracker.INSTANCE lock while clearing. Any code that takes
                    // the same lock sees the stored totals and baselineBytes reset together.
                    synchronized(TrafficTracker.INSTANCE) {
                        val prefs = activity.getSharedPreferences("jackradar_data", Context.MODE_PRIVATE)
                        val edit = prefs.edit()
                        for (key in listOf("totalRx", "totalTx", "mobile", "wifi", "days")) edit.remove(key)
                        // "since" marks when the new count began.
                        edit.putLong("since", System.currentTimeMillis())
                        edit.apply()
                        TrafficTracker.baselineBytes = 0
                    }
                    result.d(null)
                }
                "openExternal" -> {
                    val uri = Uri.parse(call.g as String)
                    // Unlike openUrl, any https URL with a non-empty host is accepted here.
                    if (uri.scheme != "https" || uri.host.isNullOrEmpty()) {
                        result.d(false)
                    } else {
                        // If no app can open the URL, the exception is caught and false is
                        // returned.
                        try {
                            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                            result.d(true)
                        } catch (_: Exception) {
                            result.d(false)
                        }
                    }
                }
                else -> result.b()
            }
    }

    /**
     * Casts host to ChannelHandler and uses that handler's own host as the y_2 target.
     */
    override fun m(message: Any?) {
        val wrapper = host as ChannelHandler
        val handled = try {
            // A null message, or a JSON object without a "handled" boolean, yields false.
            message != null && (message as JSONObject).getBoolean("handled")
        } catch (e: JSONException) {
            Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e)
            false
        }
        (wrapper.host as y_2).a(handled)
    }
}
