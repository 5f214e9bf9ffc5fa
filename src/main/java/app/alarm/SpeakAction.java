/*
 * Runs once the text-to-speech engine's readiness is known. It sets up the shared engine from the
 * request's JSON options (language, voice, pitch, rate and audio attributes) and then speaks the
 * request. A not-ready engine, a failed speak call or any exception invokes the completion
 * callback directly, so the queue does not wait for utterance events that will never arrive.
 */
package app.alarm;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Locale;

import org.json.JSONObject;

import util.RadarUtils;

public final class SpeakAction implements Function1 {
    public final DeferredAction callback;
    public final JSONObject options;
    public final SpeechRequest request;

    public SpeakAction(DeferredAction callback, SpeechRequest request, JSONObject options) {
        this.callback = callback;
        this.request = request;
        this.options = options;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean localized = false;
        // The argument is the engine's readiness as a Boolean; SpeechStateUpdater passes
        // SoundPlayer.ttsReady.
        boolean ready = (Boolean) obj;
        TextToSpeech textToSpeech = SoundPlayer.tts;
        if (ready && textToSpeech != null) {
            try {
                String text = request.text;
                String localizedText = request.localizedText;
                String voiceLang = options.optString("voiceLang", "en");
                // The localized text is used only when the engine accepts its language.
                if (!voiceLang.equals("en") && localizedText != null && localizedText.length() != 0) {
                    // A code missing from the map falls back to en-US.
                    String localeTag = AlertMessages.localeCodes.get(voiceLang);
                    if (localeTag == null) {
                        localeTag = "en-US";
                    }
                    // setLanguage returns a negative code when language data is missing or the
                    // language is unsupported, so the localized text is used only on a zero or
                    // positive result.
                    if (textToSpeech.setLanguage(Locale.forLanguageTag(localeTag)) >= 0) {
                        localized = true;
                        text = localizedText;
                    }
                }
                // Reset to US English so that a language set by an earlier request, or by a
                // rejected attempt above, does not carry over.
                if (!localized) {
                    textToSpeech.setLanguage(Locale.US);
                }
                // An empty name, or a name that matches no voice, leaves the engine's current
                // voice in place.
                String voiceName = options.optString("voiceName", "");
                if (voiceName.length() > 0) {
                    Iterable<Voice> voices = textToSpeech.getVoices();
                    Voice match = null;
                    if (voices != null) {
                        for (Voice voice : voices) {
                            if (voiceName.equals(voice.getName())) {
                                match = voice;
                                break;
                            }
                        }
                    }
                    if (match != null) {
                        textToSpeech.setVoice(match);
                    }
                }
                // Pitch defaults to 1.1 and rate to 1.0, and both go through RadarUtils.clampScale
                // before reaching the engine.
                textToSpeech.setPitch(RadarUtils.clampScale((float) options.optDouble("voicePitch", 1.1d)));
                textToSpeech.setSpeechRate(RadarUtils.clampScale((float) options.optDouble("voiceRate", 1.0d)));
                textToSpeech.setAudioAttributes(SoundPlayer.audioAttributes);
                textToSpeech.setOnUtteranceProgressListener(new UtteranceListener(callback));
                Bundle bundle = new Bundle();
                // 1.0 is the top of the engine's 0 to 1 volume range.
                bundle.putFloat("volume", 1.0f);
                // The id carries the current request number; UtteranceListener ignores ids and
                // reacts to any utterance.
                String utteranceId = "jr" + SoundPlayer.nextId;
                // QUEUE_FLUSH drops anything queued. Any result but SUCCESS means no utterance
                // events will follow, so the callback runs here.
                if (textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, utteranceId) != TextToSpeech.SUCCESS) {
                    callback.invoke();
                }
            } catch (Exception unused) {
                // Any failure while configuring or speaking still advances the queue.
                callback.invoke();
            }
        } else {
            // If the engine is not ready or has no instance, nothing is spoken and the queue moves
            // on.
            callback.invoke();
        }
        return Unit.INSTANCE;
    }
}
