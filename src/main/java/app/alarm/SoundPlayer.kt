/*
 * Plays queued alert items one at a time on the main looper. Each SpeechRequest taken from
 * pendingQueue raises the alarm-stream volume, plays the raw sound named by its key, then hands
 * off to SpeakStarter, with a TimeoutTask scheduled 25 seconds ahead. playing marks that a run is
 * underway. savedVolume keeps the alarm volume read at the first item so it can be restored once
 * the queue is empty. Each item gets a new id from nextId, which is given to both TimeoutTask and
 * SpeakStarter. enqueueSpeech creates the one shared TextToSpeech on first need and holds waiting
 * callers in ttsQueue.
 */
package app.alarm

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import com.zalberen.jack_radar.R
import java.util.Locale
import kotlin.jvm.internal.Ref
import tasks.TimeoutTask
import kotlin.math.roundToInt

object SoundPlayer {
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keys are item keys, and values are raw sound resources. A key that is not listed gets no
     * tone.
     */
    @JvmField
    val soundsByName = linkedMapOf(
        "up1" to R.raw.up1,
        "up2" to R.raw.up2,
        "up3" to R.raw.up3,
        "up4" to R.raw.up4,
        "coin" to R.raw.coin,
        "levelup" to R.raw.levelup,
        "rocket" to R.raw.rocket,
        "jackpot" to R.raw.jackpot,
        "victory" to R.raw.victory,
        "moon" to R.raw.moon,
        "ping" to R.raw.ping,
        "sonar" to R.raw.sonar,
        "bell" to R.raw.bell,
        "tick" to R.raw.tick,
        "down1" to R.raw.down1,
        "down2" to R.raw.down2,
        "siren" to R.raw.siren,
        "fall" to R.raw.fall,
        "trombone" to R.raw.trombone
    )
    @JvmField
    val pendingQueue = ArrayDeque<SpeechRequest>()
    @JvmField
    var playing = false
    /**
     * -1 means nothing is saved. The volume is saved at the start of a run and restored, then
     * reset to -1, when the queue runs dry.
     */
    @JvmField
    var savedVolume = -1
    /**
     * Incremented before use, so the first item gets id 1.
     */
    @JvmField
    var nextId = 0
    @JvmField
    var player: MediaPlayer? = null
    @JvmField
    var tts: TextToSpeech? = null
    @JvmField
    var ttsReady = false
    @JvmField
    var ttsFailed = false
    @JvmField
    val ttsQueue = ArrayList<(Boolean) -> Unit>()
    @JvmField
    val audioAttributes: AudioAttributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_ALARM)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build()

    @JvmStatic
    fun playNext(context: Context) {
        // An empty queue ends the run: playing is cleared and any saved volume is put back.
        val item = if (pendingQueue.isEmpty()) null else pendingQueue.removeFirst()
        if (item == null) {
            playing = false
            if (savedVolume >= 0) {
                try {
                    context.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0)
                } catch (_: Exception) {
                }
                savedVolume = -1
            }
            return
        }
        playing = true
        val thisId = ++nextId
        val done = Ref.BooleanRef()
        // Safety net in case the sound or the speech never reports its end. It is also posted when
        // the speech ends, so it is what moves the queue on.
        val timeout = TimeoutTask(context, thisId, done)
        mainHandler.postDelayed(timeout, 25000)

        val options = item.options
        val am = context.getSystemService(AudioManager::class.java)
        try {
            // Saved only when nothing is saved yet, so later items in the same run do not store
            // the already-raised volume.
            if (savedVolume < 0) savedVolume = am.getStreamVolume(AudioManager.STREAM_ALARM)
            val max = am.getStreamMaxVolume(AudioManager.STREAM_ALARM)
            // With volume 80 and a max of 7, 5.6 rounds to 6. Volume 1 is first raised to 5%, and
            // 0.35 rounds to 0, which is then coerced to 1, so the stream is never muted.
            val pct = options.optInt("volume", 80).coerceIn(5, 100)
            am.setStreamVolume(AudioManager.STREAM_ALARM, (pct * max / 100.0).roundToInt().coerceIn(1, max), 0)
        } catch (_: Exception) {
        }

        // After the tone: speaks the item, only for the current id and while it is not done, then
        // runs the timeout task, which starts the next item.
        val finish = SpeakStarter(thisId, done, context, item, timeout)
        val key = item.key
        val res = soundsByName[key]
        // A name not in soundsByName plays nothing and goes straight to the speech.
        if (res == null) {
            finish()
            return
        }
        try {
            val mp = MediaPlayer.create(context, res, audioAttributes, context.getSystemService(AudioManager::class.java).generateAudioSessionId())
            // MediaPlayer.create gives null when the player cannot be built. The tone is then
            // skipped and the speech follows.
            if (mp == null) {
                finish()
                return
            }
            player = mp
            // Completion and error may both fire; release and continue only once.
            val onDone = MediaPlayerReleaser(Ref.BooleanRef(), mp, finish)
            mp.setOnCompletionListener(PlaybackCompletionListener(onDone))
            mp.setOnErrorListener(PlaybackErrorListener(onDone))
            mp.start()
        } catch (_: Exception) {
            finish()
        }
    }

    @JvmStatic
    fun normalizeSymbol(value: String): String {
        // Keeps letters, digits and spaces, then trims. "$PEPE-2" becomes "PEPE2" and then
        // "Pepe2", while input with nothing left, such as "--", becomes "token".
        val cleaned = value.filter { it.isLetterOrDigit() || it == ' ' }.trim()
        if (cleaned.isEmpty()) return "token"
        val lower = cleaned.lowercase(Locale.US)
        return lower.replaceFirstChar { char -> char.uppercase() }
    }

    @JvmStatic
    fun enqueueSpeech(context: Context, callback: (Boolean) -> Unit) {
        // Once the engine state is known, the callback runs at once, on the caller's thread.
        if (ttsReady) {
            callback(true)
            return
        }
        if (ttsFailed) {
            callback(false)
            return
        }
        ttsQueue.add(callback)
        // Only the first waiting caller creates the engine. Later callers just join ttsQueue.
        if (tts == null) {
            tts = TextToSpeech(context, TtsInitListener())
        }
    }

}
