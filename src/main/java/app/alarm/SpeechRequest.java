package app.alarm;

import org.json.JSONObject;

/**
 * fallbackText replaces text when voiceLang is not "en" and the engine accepts that language.
 */
public final class SpeechRequest {
    public final String fallbackText;
    public final String key;
    public final JSONObject options;
    public final String text;

    public SpeechRequest(String str, String str2, String str3, JSONObject jSONObject) {
        this.key = str;
        this.text = str2;
        this.fallbackText = str3;
        this.options = jSONObject;
    }
}
