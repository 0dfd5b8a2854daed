/*
 * Updates the seek bar and current-time text from the audio service's position. While the service
 * is playing it reposts radio.positionUpdater every 1000 ms, so the loop ends by itself once
 * playback stops.
 */
package net.mivorio.dev260045.app472732;

// ---- Progress updater ----
final class ProgressUpdateRunnable2 implements Runnable {
    final Radio103548 radio;

    ProgressUpdateRunnable2(Radio103548 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int pos = radio.audioService.getCurrentPosition();
                // -1 from getCurrentPosition is shown as 0:00 instead of being formatted.
                if (pos != -1) {
                    radio.seekBar.setProgress(pos);
                    radio.showCurrentTime(TimeFormatter.formatTime(pos));
                } else {
                    radio.seekBar.setProgress(pos);
                    radio.showCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar the repost goes through currentTimeView, which must then be
                // set while playing.
                int pos = radio.audioService.getCurrentPosition();
                if (pos != -1) {
                    radio.showCurrentTime(TimeFormatter.formatTime(pos));
                } else {
                    radio.showCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
