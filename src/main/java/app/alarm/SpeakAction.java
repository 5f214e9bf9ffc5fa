package app.alarm;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONObject;

import util.RadarUtils;

/**
 * Runs with the engine-ready flag. Every path ends in the callback, either directly or through
 * UtteranceListener, so the playback chain continues.
 */
public final class SpeakAction implements Function1 {
    public final DeferredAction callback;
    public final JSONObject options;
    public final SpeechRequest request;

    public SpeakAction(DeferredAction deferredAction, SpeechRequest speechRequest, JSONObject jSONObject) {
        this.callback = deferredAction;
        this.request = speechRequest;
        this.options = jSONObject;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean z = false;
        JSONObject jSONObject;
        SpeechRequest speechRequest = this.request;
        JSONObject jSONObject2 = this.options;
        boolean booleanValue = ((Boolean) obj).booleanValue();
        TextToSpeech textToSpeech = SoundPlayer.tts;
        DeferredAction deferredAction = this.callback;
        if (booleanValue && textToSpeech != null) {
            try {
                String str = speechRequest.text;
                String str2 = speechRequest.fallbackText;
                // A missing voiceLang counts as "en", so text is spoken.
                String optString = jSONObject2.optString("voiceLang", "en");
                // The localized text is used only when the engine accepts its language.
                if (Intrinsics.areEqual(optString, "en") || str2 == null || str2.length() == 0) {
                    jSONObject = jSONObject2;
                } else {
                    LinkedHashMap linkedHashMap = AlertMessages.localeCodes;
                    Intrinsics.checkNotNull(optString);
                    // A code missing from localeCodes falls back to "en-US".
                    String str3 = (String) AlertMessages.localeCodes.get(optString);
                    if (str3 == null) {
                        str3 = "en-US";
                    }
                    Locale forLanguageTag = Locale.forLanguageTag(str3);
                    Intrinsics.checkNotNullExpressionValue(forLanguageTag, "forLanguageTag(...)");
                    // A negative result means the language is missing or unsupported. The English
                    // text is then kept.
                    if (textToSpeech.setLanguage(forLanguageTag) >= 0) {
                        jSONObject = jSONObject2;
                        z = true;
                        str = str2;
                    } else {
                        jSONObject = jSONObject2;
                    }
                }
                // Resets to US English whenever the localized text is not used, so a language left
                // over from an earlier request does not read the English text.
                if (!z) {
                    textToSpeech.setLanguage(Locale.US);
                }
                String optString2 = jSONObject.optString("voiceName", "");
                Intrinsics.checkNotNull(optString2);
                String str4 = optString2;
                // An empty voiceName keeps the current voice. A name with no match is ignored.
                if (str4.length() > 0) {
                    Iterable<Voice> voices = textToSpeech.getVoices();
                    Voice voice2 = null;
                    if (voices != null) {
                        for (Voice voice : voices) {
                            if (Intrinsics.areEqual(voice.getName(), str4)) {
                                voice2 = voice;
                                break;
                            }
                        }
                    }
                    if (voice2 != null) {
                        textToSpeech.setVoice(voice2);
                    }
                }
                // The defaults are pitch 1.1 and rate 1.0, and both pass through clampScale.
                textToSpeech.setPitch(RadarUtils.clampScale((float) jSONObject.optDouble("voicePitch", 1.1d)));
                textToSpeech.setSpeechRate(RadarUtils.clampScale((float) jSONObject.optDouble("voiceRate", 1.0d)));
                textToSpeech.setAudioAttributes(SoundPlayer.audioAttributes);
                // Set before speak so that this utterance's outcome reaches this callback.
                textToSpeech.setOnUtteranceProgressListener(new UtteranceListener(deferredAction));
                Bundle bundle = new Bundle();
                bundle.putFloat("volume", 1.0f);
                // The utterance id is "jr" followed by nextId; for nextId 5 it is "jr5".
                String str5 = "jr" + SoundPlayer.nextId;
                // Mode 0 is QUEUE_FLUSH, which drops anything queued. A non-zero result means no
                // utterance events will follow, so the callback runs here.
                if (textToSpeech.speak(str, 0, bundle, str5) != 0) {
                    deferredAction.invoke();
                }
            } catch (Exception unused) {
                deferredAction.invoke();
            }
        } else {
            deferredAction.invoke();
        }
        return Unit.INSTANCE;
    }
}
