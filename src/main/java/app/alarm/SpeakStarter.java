/*
 * Called by MediaPlayerReleaser once the alert sound is released, to decide whether the request is
 * also spoken. A stale request, where SoundPlayer.nextId has moved on, or a stopped one does
 * nothing at all. Otherwise speech is queued on the engine. When voiceOn is false or the text is
 * empty, the completion task is posted at once.
 */
package app.alarm;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

import tasks.TimeoutTask;

public final class SpeakStarter implements Function0 {
    public final TimeoutTask callback;
    public final Context context;
    public final int id;
    public final SpeechRequest request;
    public final Ref.BooleanRef stopped;

    public SpeakStarter(int id, Ref.BooleanRef stopped, Context context, SpeechRequest request, TimeoutTask callback) {
        this.id = id;
        this.stopped = stopped;
        this.context = context;
        this.request = request;
        this.callback = callback;
    }

    /** Speaks the request if it is still the current one and was not stopped; otherwise moves on. */
    @Override
    public final Object invoke() {
        if (SoundPlayer.nextId == this.id && !this.stopped.element) {
            // Kind 0 posts the completion task to the main handler rather than running it inline.
            DeferredAction deferredAction = new DeferredAction(0, this.callback);
            JSONObject options = request.options;
            // Speech is on unless the options explicitly set voiceOn to false.
            if (options.optBoolean("voiceOn", true)) {
                String text = request.text;
                if (text != null && text.length() != 0) {
                    SoundPlayer.enqueueSpeech(this.context, new SpeakAction(deferredAction, request, options));
                } else {
                    deferredAction.invoke();
                }
            } else {
                deferredAction.invoke();
            }
        }
        return Unit.INSTANCE;
    }
}
