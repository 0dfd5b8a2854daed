/*
 * Runnable that copies the audio service's playback position to the seek bar, when present, and to
 * the time text. It posts itself again one second later while playback continues. A position of -1
 * shows 0:00. When playback stops, the chain ends until it is posted again. With no audio service
 * bound, a run does nothing.
 */
package net.mivorio.dev260045.app472732;

final class Radio103613ProgressUpdater implements Runnable {

    final Radio103613 radio;

    Radio103613ProgressUpdater(Radio103613 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getCurrentPosition();
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio103613.showCurrentTime(radio, Radio103613.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio103613.showCurrentTime(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Reposting progressUpdater at 1000 ms gives one update per second until the
                    // player leaves the playing state.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                Radio103613.showsElapsedTime();
                // Without a seek bar, only the time text updates. The repost runs through
                // currentTimeView, so that view must be non-null on this path.
                final int currentPosition = radio.audioService.getCurrentPosition();
                if (currentPosition != -1) {
                    Radio103613.showCurrentTime(radio, Radio103613.formatTime(currentPosition));
                } else {
                    Radio103613.showCurrentTime(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
