/*
 * Copies Radio103601's audio service position into the time text and the seek bar. Each run
 * schedules the next one on a view, so a single chain of updates keeps going at one-second
 * intervals while the service reports that it is playing.
 */
package net.mivorio.dev260045.app472732;

/**
 * Shows Radio103601's playback position and reposts itself once a second while playing.
 */
final class Radio103601PositionUpdater implements Runnable {

    final Radio103601 radio;

    Radio103601PositionUpdater(Radio103601 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // While the service is not connected, nothing is shown or rescheduled, and that also ends
        // the chain.
        if (radio.audioService != null) {
            int position = radio.audioService.getCurrentPosition();
            // A position of -1 is shown as "0:00".
            radio.setTimeText(position != -1 ? TimeFormatter.formatTime(position) : "0:00");
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(position);
            }
            // It only reposts while playing, so the updates stop by themselves after a pause or
            // stop.
            if (radio.audioService.isPlaying()) {
                if (radio.seekBar != null) {
                    // The activity's positionUpdater field is reposted, with the seek bar
                    // preferred as the host view and the time text view used when there is no seek
                    // bar.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                } else {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
