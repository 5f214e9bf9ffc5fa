package app.alarm;

import android.media.MediaPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Shared by the completion and error listeners. It frees the player and then starts the speech
 * step.
 */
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
        Ref.BooleanRef booleanRef = this.stopped;
        MediaPlayer mediaPlayer = this.player;
        // Runs only once, whether playback completed or failed.
        if (!booleanRef.element) {
            // Set before release, so a second listener call returns early even if release throws.
            booleanRef.element = true;
            try {
                mediaPlayer.release();
            } catch (Exception unused) {
            }
            // Clears the shared player only if it is still this one, so a newer player stays.
            if (SoundPlayer.player == mediaPlayer) {
                SoundPlayer.player = null;
            }
            this.next.invoke();
        }
        return Unit.INSTANCE;
    }
}
