/*
 * Each pass runs on the UI thread. It reads the service position, pushes it to the seek bar and
 * time text, and posts radio.positionUpdater again on timeCurrentView after 1000 ms while playing.
 * The loop therefore continues through whatever that field holds.
 */
package net.mivorio.dev260045.app472732;

/**
 * Updates Radio103645's seek bar and play time every second while a track is playing.
 */
final class Radio103645PositionUpdater implements Runnable {

    final Radio103645 radio;

    Radio103645PositionUpdater(Radio103645 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void run() {
        // Without a service no update is made and nothing is reposted, which ends the loop.
        if (radio.audioService != null) {
            // -1 is an unknown position, shown as 0:00.
            int playTime = radio.audioService.getCurrentPosition();
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(playTime);
            }
            radio.setTimeText(playTime != -1 ? TimeFormatter.formatTime(playTime) : "0:00");
            // Reposts itself only while playing, so updates stop once playback stops.
            if (radio.audioService.isPlaying() && radio.timeCurrentView != null) {
                radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
            }
        }
    }

}
