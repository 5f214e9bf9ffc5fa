/*
 * Releases a media player after playback ends or fails, using a flag held in a Ref so the release
 * and follow-on step happen at most once, then clears SoundPlayer's player slot and starts the
 * speech step.
 */
package app.alarm;

import android.media.MediaPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class MediaPlayerReleaser implements Function0 {
    public final SpeakStarter next;
    public final MediaPlayer player;
    public final Ref.BooleanRef stopped;

    public MediaPlayerReleaser(Ref.BooleanRef booleanRef, MediaPlayer mediaPlayer, SpeakStarter speakStarter) {
        this.stopped = booleanRef;
        this.player = mediaPlayer;
        this.next = speakStarter;
    }

    @Override
    public final Object invoke() {
        // Runs only once, whether playback completed or failed.
        if (!stopped.element) {
            stopped.element = true;
            try {
                player.release();
            } catch (Exception unused) {
            }
            // Clear the shared slot only while it still points at this player, so a newer player
            // stored there is left alone.
            if (SoundPlayer.player == player) {
                SoundPlayer.player = null;
            }
            // Speech starts only after this player has been released.
            this.next.invoke();
        }
        return Unit.INSTANCE;
    }
}
