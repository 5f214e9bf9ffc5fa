/*
 * Asks SoundPlayer for the offline voice names of a language; the result reaches the callback
 * later through VoiceListCollector.
 */
package app.alarm;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class VoicesLoader implements Runnable {
    public final SinkCallback callback;
    public final Context context;
    public final String lang;

    public VoicesLoader(Context context, SinkCallback callback, String lang) {
        this.context = context;
        this.callback = callback;
        this.lang = lang;
    }

    @Override
    public final void run() {
        // The engine request is made with the application context rather than the context given to
        // the constructor.
        Context applicationContext = this.context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        SoundPlayer.enqueueSpeech(applicationContext, new VoiceListCollector(this.callback, this.lang));
    }
}
