/*
 * Drives SoundPlayer through Robolectric's main looper and its shadow media player and TTS engine.
 * Requests are posted as SpeakTask runnables or sent through MainActivity's channel, and the test
 * moves the clock to end tones and calls the engine's init listener by hand. SoundPlayer's state
 * is static, so setUp clears every field and queue before each test and gives every tone a length
 * of 400 ms.
 */
package app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.zalberen.jack_radar.Answer;
import com.zalberen.jack_radar.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {
    private Application app;
    private AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = app.getSystemService(AudioManager.class);
        SoundPlayer.pendingQueue.clear();
        SoundPlayer.playing = false;
        SoundPlayer.savedVolume = -1;
        SoundPlayer.player = null;
        SoundPlayer.tts = null;
        SoundPlayer.ttsReady = false;
        SoundPlayer.ttsFailed = false;
        SoundPlayer.ttsQueue.clear();
        tones(400);
    }

    private static void tones(int millis) {
        // MediaInfo takes the duration and a preparation delay of 0, so each MediaPlayer created
        // afterwards completes once the clock passes that length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    private static void idle() {
        // Runs only the tasks already due; idleFor also moves the clock forward, which is what
        // ends a tone.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The shared engine finishes its start with this status. */
    private static ShadowTextToSpeech engineStarts(int status) {
        // The engine stays uninitialized until its init listener is called here, and idling
        // afterwards runs whatever the player posts in reaction.
        ShadowTextToSpeech engine = shadowOf(SoundPlayer.tts);
        engine.getOnInitListener().onInit(status);
        idle();
        return engine;
    }

    private static Voice voice(String name, String tag, boolean network, String... features) {
        // The quality is normal and the latency 100; the features set lets a test mark a voice as
        // notInstalled.
        return new Voice(name, Locale.forLanguageTag(tag), Voice.QUALITY_NORMAL, 100, network,
                new HashSet<>(Arrays.asList(features)));
    }

    @Test
    public void testSoundPlaysTheToneThenSpeaksThenRestoresTheVolume() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("sk", "SK"));
        ShadowTextToSpeech.addVoice(voice("sk-voice", "sk-SK", false));
        // 3 is the volume the test expects back once playback is over.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.invokeMethod("jackradar", "testSound", "{\"tone\":\"ping\",\"speak\":true,\"symbol\":\"$jack!\","
                + "\"pct\":12.5,\"volume\":50,\"voiceLang\":\"sk\",\"voiceName\":\"sk-voice\",\"voicePitch\":3,"
                + "\"voiceRate\":0.1}", new Answer());
        idle();
        assertTrue(SoundPlayer.playing);
        assertTrue(SoundPlayer.player.isPlaying());
        // The requested volume is 50 percent of the stream maximum, rounded and at least 1; with a
        // maximum of 7, 3.5 rounds to 4.
        assertEquals(Math.max(1, Math.round(50 * max / 100f)), audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // Once the 400 ms tone has passed, the player moves on to speech and creates the shared
        // engine.
        idleFor(400);
        TextToSpeech tts = SoundPlayer.tts;
        assertNotNull(tts);
        ShadowTextToSpeech engine = engineStarts(TextToSpeech.SUCCESS);
        // The symbol "$jack!" is spoken as Jack, and 12.5 percent rounds to 13.
        assertEquals(List.of("Jack rastie. Plus 13 percent."), engine.getSpokenTextList());
        assertEquals("sk-voice", engine.getCurrentVoice().getName());
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        // The engine keeps pitch and rate in hundredths, so voicePitch 3 clamped to 2.0 reads 200,
        // and voiceRate 0.1 clamped to 0.5 reads 50.
        assertEquals(200, params.getInt("pitch"));
        assertEquals(50, params.getInt("rate"));

        idle(); // the utterance ends
        assertFalse(SoundPlayer.playing);
        // Ending the last item brings back the alarm volume that was saved before the tone.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void queuedRequestsPlayInOrderWithEnglishFallbackUnknownToneAndVoiceOff() throws Exception {
        // Unknown tone: straight to the speech; German is refused, so the English text is spoken.
        SoundPlayer.mainHandler.post(new SpeakTask("nosuch", "First in English", "Erste auf Deutsch",
                new JSONObject().put("voiceLang", "de"), app));
        SoundPlayer.mainHandler.post(new SpeakTask("bell", "Second", null, new JSONObject().put("voiceOn", false), app));
        idle();
        // The first request started at once, so only the bell request is still waiting.
        assertEquals(1, SoundPlayer.pendingQueue.size());
        ShadowTextToSpeech engine = engineStarts(TextToSpeech.SUCCESS);
        assertEquals(List.of("First in English"), engine.getSpokenTextList());
        // No language availability was added for German, so the engine falls back to US English
        // and speaks the English text.
        assertEquals(Locale.US, engine.getCurrentLanguage());

        idle(); // the first utterance ends and the second item's tone starts
        // voiceOn false still plays the tone; once its 400 ms pass the queue is empty and nothing
        // more is spoken.
        assertTrue(SoundPlayer.player.isPlaying());
        idleFor(400);
        assertFalse(SoundPlayer.playing);
        assertEquals(List.of("First in English"), engine.getSpokenTextList());
    }

    @Test
    public void aToneThatNeverEndsMovesOnAfter25Seconds() throws Exception {
        // A 60-second tone outlasts the 25-second timeout.
        tones(60_000);
        JSONObject silent = new JSONObject().put("voiceOn", false);
        for (int i = 0; i < 10; i++) SoundPlayer.mainHandler.post(new SpeakTask("siren", "", null, silent, app));
        // Ten posts leave one request playing and nine wanting to wait, one more than the cap
        // allows.
        idle();
        // The queue keeps at most eight waiting requests.
        assertEquals(8, SoundPlayer.pendingQueue.size());
        MediaPlayer stuck = SoundPlayer.player;
        // At 24.9 s the same player is still current; 200 ms later, past 25 s, TimeoutTask has
        // released it to END and started the next request, taking the queue from 8 to 7.
        idleFor(24_900);
        assertEquals(stuck, SoundPlayer.player);
        idleFor(200);
        assertNotSame(stuck, SoundPlayer.player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stuck).getState());
        assertEquals(7, SoundPlayer.pendingQueue.size());
    }

    @Test
    public void voicesLoaderGivesInstalledOfflineVoicesOrNothingWhenTheEngineFails() {
        // Only sk-offline is local, installed and Slovak; the online voice, the notInstalled voice
        // and the English voice are filtered out.
        ShadowTextToSpeech.addVoice(voice("sk-offline", "sk-SK", false));
        ShadowTextToSpeech.addVoice(voice("sk-online", "sk-SK", true));
        ShadowTextToSpeech.addVoice(voice("sk-missing", "sk-SK", false, "notInstalled"));
        ShadowTextToSpeech.addVoice(voice("en-offline", "en-US", false));
        Answer voices = new Answer();
        new VoicesLoader(app, new SinkCallback(voices), "sk").run();
        engineStarts(TextToSpeech.SUCCESS);
        assertEquals(List.of("sk-offline"), voices.value);

        // Clearing the shared engine makes the loader build a new one, which this time fails to
        // start.
        SoundPlayer.tts = null;
        SoundPlayer.ttsReady = false;
        Answer none = new Answer();
        new VoicesLoader(app, new SinkCallback(none), "sk").run();
        engineStarts(TextToSpeech.ERROR);
        // A failed engine still answers, with an empty list.
        assertEquals(List.of(), none.value);
    }

    @Test
    public void alertMessagesCoverTwentyLanguagesWithEnglishFallback() {
        Set<String> languages = AlertMessages.localeCodes.keySet();
        assertEquals(20, languages.size());
        for (String language : languages) {
            String[] templates = (String[]) ((java.util.Map<?, ?>) AlertMessages.templates).get(language);
            // Every language needs all 19 templates, and a brace left in a formatted alert would
            // mean a placeholder went unfilled.
            assertEquals(language, 19, templates.length);
            String alert = AlertMessages.formatAlert(language, "Cat", "ch5m", true, 5.0, 5);
            assertFalse(language + ": " + alert, alert.contains("{"));
        }
        // An unknown code such as "xx" falls back to the English templates.
        assertEquals("Cat is pumping! Up 5 percent in five minutes.",
                AlertMessages.formatAlert("xx", "Cat", "ch5m", true, 5.0, 5));
        assertEquals("Cat to the moon! Up 250 percent.", AlertMessages.formatChangeAlert("en", "Cat", 250, 250));
    }
}
