/*
 * Refreshes the Radio103552 seek bar and time text from the audio service's current position.
 * While the service reports playing it reposts radio.progressUpdater after 1000 ms, so one run
 * keeps a once-per-second loop alive until playback stops.
 */
package net.mivorio.dev260045.app472732;

final class Radio103552ProgressUpdateRunnable implements Runnable {
    final Radio103552 radio;

    Radio103552ProgressUpdateRunnable(Radio103552 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getCurrentPosition();
                // -1 from getCurrentPosition shows as 0:00 rather than being formatted.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    String timeText = TimeFormatter.formatTime(position);
                    radio.setTimeText(timeText);
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                // With no seek bar the repost rides on timeCurrentView, which must then be
                // non-null while playing. With no audio service nothing runs and the loop ends.
                int position = radio.audioService.getCurrentPosition();
                if (position != -1) {
                    String timeText = TimeFormatter.formatTime(position);
                    radio.setTimeText(timeText);
                } else {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
