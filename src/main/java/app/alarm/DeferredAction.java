package app.alarm;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import tasks.TimeoutTask;

import com.zalberen.jack_radar.MainActivity;
import com.zalberen.jack_radar.RadarService;

/**
 * The payload type depends on kind: TimeoutTask, MainActivity, or RadarService. A mismatched
 * payload throws ClassCastException.
 */
public final class DeferredAction implements Function0 {
    public final Object payload;
    public final int kind;

    public DeferredAction(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /** Kind 0 posts the task to the main thread; the others open the shared preferences. */
    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                SoundPlayer.mainHandler.post((TimeoutTask) payload);
                return Unit.INSTANCE;
            case 1:
                // Both kinds open the same "jackradar" file.
                return ((MainActivity) payload).getSharedPreferences("jackradar", Context.MODE_PRIVATE);
            case 2:
            // Any kind other than 0 or 1 expects a RadarService payload.
            default:
                return ((RadarService) payload).getSharedPreferences("jackradar", Context.MODE_PRIVATE);
        }
    }
}
