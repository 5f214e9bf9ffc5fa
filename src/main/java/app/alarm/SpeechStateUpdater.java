package app.alarm;

import android.speech.tts.TextToSpeech;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * Records the init status once and wakes every callback that waited for the engine.
 */
public final class SpeechStateUpdater implements Runnable {
    public final int status;

    public SpeechStateUpdater(int status) {
        this.status = status;
    }

    @Override
    public final void run() {
        // Any status but SUCCESS marks the engine failed.
        boolean ready = this.status == TextToSpeech.SUCCESS;
        SoundPlayer.ttsReady = ready;
        SoundPlayer.ttsFailed = !ready;
        // Hand the result to every waiting callback and empty the queue.
        ArrayList queue = SoundPlayer.ttsQueue;
        // The queue is copied before clearing, so callbacks that queue more work add to the empty
        // queue, not to this loop.
        ArrayList waiting = new ArrayList(queue);
        queue.clear();
        for (Object callback : waiting) {
            ((Function1) callback).invoke(SoundPlayer.ttsReady);
        }
    }
}
