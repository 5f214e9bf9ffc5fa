/*
 * Advances the speech queue when an utterance finishes or fails by invoking the deferred action.
 * Utterance ids are ignored, and onStart does nothing.
 */
package app.alarm;

import android.speech.tts.UtteranceProgressListener;

public final class UtteranceListener extends UtteranceProgressListener {
    public final DeferredAction callback;

    public UtteranceListener(DeferredAction deferredAction) {
        this.callback = deferredAction;
    }

    @Override
    public final void onStart(String str) {
    }

    /**
     * Both error overloads are overridden because the engine may call either one.
     */
    @Override
    public final void onError(String str) {
        this.callback.invoke();
    }

    @Override
    public final void onDone(String str) {
        this.callback.invoke();
    }

    @Override
    public final void onError(String str, int i) {
        this.callback.invoke();
    }
}
