package app.alarm;

import org.json.JSONObject;

/**
 * localizedText replaces text when voiceLang is not "en" and the engine accepts that language.
 */
public final class SpeechRequest {
    public final String localizedText;
    public final String key;
    public final JSONObject options;
    public final String text;

    public SpeechRequest(String key, String text, String localizedText, JSONObject options) {
        this.key = key;
        this.text = text;
        this.localizedText = localizedText;
        this.options = options;
    }
}
