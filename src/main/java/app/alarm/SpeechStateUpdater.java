package app.alarm;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Records the init status once and wakes every callback that waited for the engine.
 */
public final class SpeechStateUpdater implements Runnable {
    public final int mode;

    public SpeechStateUpdater(int i) {
        this.mode = i;
    }

    @Override
    public final void run() {
        boolean z;
        // Status 0 is TextToSpeech.SUCCESS. Any other status marks the engine failed.
        if (this.mode == 0) {
            z = true;
        } else {
            z = false;
        }
        SoundPlayer.ttsReady = z;
        SoundPlayer.ttsFailed = !z;
        // Hand the result to every waiting callback and empty the queue.
        ArrayList arrayList = SoundPlayer.ttsQueue;
        // The queue is copied before clearing, so callbacks that queue more work add to the empty
        // queue, not to this loop.
        ArrayList arrayList2 = new ArrayList(arrayList);
        arrayList.clear();
        Iterator it = arrayList2.iterator();
        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
        while (it.hasNext()) {
            ((Function1) it.next()).invoke(Boolean.valueOf(SoundPlayer.ttsReady));
        }
    }
}
