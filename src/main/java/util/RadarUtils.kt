/*
 * Gathers the alert side effects: creating the two notification channels, posting an alert that
 * opens MainActivity, queuing its tone and speech on SoundPlayer's main handler unless quiet, and
 * sending it by SMS. It also clamps speech pitch and rate, and parses version strings into
 * SemanticVersion.
 */
package util

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.telephony.SmsManager
import app.alarm.SoundPlayer
import app.alarm.SpeakTask
import com.zalberen.jack_radar.MainActivity
import com.zalberen.jack_radar.R
import org.json.JSONObject
import version.SemanticVersion

object RadarUtils {
    const val JS_PREFS_NAME = "jackradar"
    private const val ALERT_CHANNEL = "radar_alerts"
    /**
     * Three dot-separated digit groups, then an optional dash and a description; matchEntire needs
     * the whole string to match, so "1.2" fails.
     */
    private val versionPattern = Regex("(\\d+)\\.(\\d+)\\.(\\d+)(?:-(.+))?")

    /** The ongoing status channel of RadarService, and the alert channel, silent since SoundPlayer plays the tones. */
    @JvmStatic
    fun createNotificationChannels(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel("radar_status", "Stav sledovania", NotificationManager.IMPORTANCE_LOW)
        )
        manager.createNotificationChannel(
            NotificationChannel(ALERT_CHANNEL, "Alarmy", NotificationManager.IMPORTANCE_HIGH).apply { setSound(null, null) }
        )
    }

    /** Posts the alert; outside quiet hours queues its tone and speech; sends it by SMS when the config turns that on. */
    @JvmStatic
    fun notify(
        context: Context, tone: String, id: Int, title: String, text: String, quiet: Boolean,
        speechEn: String, speechLocal: String, cfg: JSONObject,
    ) {
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions; with request
        // code 0 every alert shares one PendingIntent to the same activity.
        val openApp = PendingIntent.getActivity(
            context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = Notification.Builder(context, ALERT_CHANNEL)
            .setSmallIcon(R.drawable.ic_notif)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(openApp)
            .build()
        // Posting again with the same id replaces the earlier notification that has that id.
        context.getSystemService(NotificationManager::class.java).notify(id, notification)
        if (!quiet) SoundPlayer.mainHandler.post(SpeakTask(tone, speechEn, speechLocal, cfg, context))
        // Title and body are joined by a newline, and sendAlertSms adds the app-name prefix in
        // front of them.
        if (cfg.optBoolean("smsOn", false)) sendAlertSms(context, cfg, "$title\n$text", false)
    }

    /** Sends the message, led by the app's name, to the configured number; a test is sent even with SMS alerts off. */
    @JvmStatic
    fun sendAlertSms(context: Context, cfg: JSONObject, message: String, test: Boolean): Boolean {
        // Without SEND_SMS granted, nothing is sent and the result is false, even for a test
        // message.
        if (context.checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) return false
        val number = cfg.optString("smsNumber", "").trim()
        // The number is trimmed, so " " counts as missing; a non-test message also needs smsOn,
        // repeating the check that notify makes.
        if (number.isEmpty() || (!test && !cfg.optBoolean("smsOn", false))) return false
        return try {
            val sms = SmsManager.getDefault()
            // divideMessage splits a text too long for one SMS into parts sent as one multipart
            // message; any exception from the SMS service gives false.
            sms.sendMultipartTextMessage(number, null, sms.divideMessage("Jack Radar: $message"), null, null)
            true
        } catch (_: Exception) {
            false
        }
    }

    /** Keeps a speech pitch or rate within 0.5..2.0. */
    @JvmStatic
    fun clampScale(value: Float): Float = value.coerceIn(0.5f, 2.0f)

    @JvmStatic
    fun parseSemanticVersion(value: String): SemanticVersion? {
        val match = versionPattern.matchEntire(value) ?: return null
        // An unmatched description group destructures to an empty string, so "1.0.0" gives the
        // description "".
        val (major, minor, patch, description) = match.destructured
        return try {
            SemanticVersion(major.toInt(), minor.toInt(), patch.toInt(), description)
        } catch (_: NumberFormatException) {
            null
        }
    }
}
