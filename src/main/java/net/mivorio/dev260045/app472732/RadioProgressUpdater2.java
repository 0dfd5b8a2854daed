/*
 * Updates the progress display of Radio103544 from the player's position and posts
 * radio.progressUpdater again after 1000 ms only while playing, so updates stop on pause or stop.
 * It uses the seek bar when present, otherwise only the time text, and does nothing without an
 * audio service.
 */
package net.mivorio.dev260045.app472732;

final class RadioProgressUpdater2 implements Runnable {
    final Radio103544 radio;

    RadioProgressUpdater2(Radio103544 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getCurrentPosition();
                // A position of -1 shows 0:00, though the seek bar is still given -1.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.formatTime(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar the repost goes through timeView, which is then dereferenced
                // unchecked.
                int position = this.radio.audioService.getCurrentPosition();
                if (position != -1) {
                    this.radio.setTimeText(TimeFormatter.formatTime(position));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeView.postDelayed(this.radio.progressUpdater, 1000);
                }
            }
        }
    }
}
