/*
 * Refreshes Radio103617's playback position display. It updates the seek bar when one exists,
 * always updates the time text, and while the service plays it posts the activity's
 * progressUpdater again after 1000 ms. Reposting stops once the service is not playing, and
 * nothing runs without a service.
 */
package net.mivorio.dev260045.app472732;

final class ProgressUpdateRunnable5 implements Runnable {
    final Radio103617 activity;

    ProgressUpdateRunnable5(final Radio103617 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                final int position = this.activity.audioService.getCurrentPosition();
                // A position of -1 shows 0:00 as the time; the seek bar is still given the raw
                // value.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(TimeFormatter.formatTime(position));
                }
                else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    // The next update is scheduled only while playing, so pausing or stopping ends
                    // the cycle until something posts it again.
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            }
            else {
                // Without a seek bar the repost goes through currentTimeView, so that view must
                // exist whenever the service is playing.
                final int position = this.activity.audioService.getCurrentPosition();
                if (position != -1) {
                    this.activity.setCurrentTimeText(TimeFormatter.formatTime(position));
                }
                else {
                    this.activity.setCurrentTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.currentTimeView.postDelayed(this.activity.progressUpdater, 1000L);
                }
            }
        }
    }
}
