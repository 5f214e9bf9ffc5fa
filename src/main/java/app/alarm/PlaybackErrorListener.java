/*
 * Passes a playback error to the releaser; returning true tells MediaPlayer the error is handled,
 * so its completion listener is not also called.
 */
package app.alarm;

import android.media.MediaPlayer;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final MediaPlayerReleaser task;

    public PlaybackErrorListener(MediaPlayerReleaser mediaPlayerReleaser) {
        this.task = mediaPlayerReleaser;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        this.task.invoke();
        return true;
    }
}
