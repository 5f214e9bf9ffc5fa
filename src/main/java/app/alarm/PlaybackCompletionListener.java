/*
 * Passes a media player's completion event to the releaser, which frees the player and moves on to
 * speech.
 */
package app.alarm;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MediaPlayerReleaser task;

    public PlaybackCompletionListener(MediaPlayerReleaser mediaPlayerReleaser) {
        this.task = mediaPlayerReleaser;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.task.invoke();
    }
}
