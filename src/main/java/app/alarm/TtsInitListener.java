/*
 * Moves the engine's init status onto the main thread, where SpeechStateUpdater records it and
 * runs the waiting callbacks.
 */
package app.alarm;

import android.speech.tts.TextToSpeech;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    @Override
    public final void onInit(int i) {
        SoundPlayer.mainHandler.post(new SpeechStateUpdater(i));
    }
}
