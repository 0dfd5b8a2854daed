/*
 * Runnable that releases one captured MediaPlayer and then drops the reference, so a second run
 * does nothing.
 */
package net.mivorio.dev260045.app472732;

import android.media.MediaPlayer;

final class ReleaseTask implements Runnable {
    private MediaPlayer mediaPlayer;

    ReleaseTask(MediaPlayer MediaPlayer) {
        mediaPlayer = MediaPlayer;
    }

    @Override
    public void run() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }
}
