/*
 * Adds one speech request to SoundPlayer's pending queue and starts playback only when nothing is
 * playing; otherwise the request just waits in the queue.
 */
package app.alarm;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class SpeakTask implements Runnable {
    public final Context context;
    public final String key;
    public final JSONObject options;
    public final String text;
    public final String localizedText;

    public SpeakTask(String key, String text, String localizedText, JSONObject options, Context context) {
        this.key = key;
        this.text = text;
        this.localizedText = localizedText;
        this.options = options;
        this.context = context;
    }

    @Override
    public final void run() {
        // Requests beyond eight pending ones are dropped.
        if (SoundPlayer.pendingQueue.size() < 8) {
            SoundPlayer.pendingQueue.addLast(new SpeechRequest(this.key, this.text, this.localizedText, this.options));
        }
        // The context is needed only to start playback, and checkNotNull throws when a null
        // context reaches an idle player.
        if (!SoundPlayer.playing) {
            Context context = this.context;
            Intrinsics.checkNotNull(context);
            SoundPlayer.playNext(context);
        }
    }
}
