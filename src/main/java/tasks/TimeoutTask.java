/*
 * Finishes one sound item at most once: the shared done flag and the id check against
 * SoundPlayer.nextId let the first trigger for the current item release the player and start the
 * next, while later or stale runs do nothing.
 */
package tasks;

import android.content.Context;
import android.media.MediaPlayer;

import app.alarm.SoundPlayer;

import kotlin.jvm.internal.Ref;

/**
 * Ends the item with id {@code id}: posted 25 s after it starts as a safety net, and again when its
 * speech ends. Only the first run for the current, unfinished item releases the player and plays
 * the next one.
 */
public final class TimeoutTask implements Runnable {
    public final Context context;
    public final int id;
    public final Ref.BooleanRef done;

    public TimeoutTask(Context context, int id, Ref.BooleanRef done) {
        this.context = context;
        this.id = id;
        this.done = done;
    }

    @Override
    public final void run() {
        if (!done.element && id == SoundPlayer.nextId) {
            done.element = true;
            // Drops any still-pending post of this same runnable so it cannot fire later.
            SoundPlayer.mainHandler.removeCallbacks(this);
            MediaPlayer stuck = SoundPlayer.player;
            // The field is cleared before release, and a failing release is swallowed, so playNext
            // always runs.
            SoundPlayer.player = null;
            try {
                if (stuck != null) stuck.release();
            } catch (Exception ignored) {
            }
            SoundPlayer.playNext(context);
        }
    }
}
