package net.mivorio.dev260045.app472732;

/**
 * Scheduled task that refreshes the UI with the latest playback progress.
 * 
 * Methods:
 *   run - reads the current position, updates the seek bar/time view, and reschedules
 *         itself while playback continues.
 */
final class ProgressUpdateRunnable implements Runnable {
    final Radio103532 $outer;
    
    ProgressUpdateRunnable(Radio103532 outer) {
        $outer = outer;
    }
    
    /**
     * When the service is gone, the updater stops without posting itself again.
     */
    @Override
    public void run() {
        if($outer.audioService == null) {
            return;
        }
        
        if($outer.seekBar != null) {
            int position = $outer.audioService.getCurrentPosition();
            // A position of -1 still goes to the seek bar, but the time reads 0:00.
            if(position != -1) {
                $outer.seekBar.setProgress(position);
                $outer.setTimeText(TimeFormatter.formatTime(position));
            }
            else {
                $outer.seekBar.setProgress(position);
                $outer.setTimeText("0:00");
            }
            
            // positionUpdater is posted again after 1000 ms only while playing, so updates stop
            // once playback stops.
            if($outer.audioService.isPlaying()) {
                $outer.seekBar.postDelayed($outer.positionUpdater, 1000L);
            }
        }
        else {
            // Without a seek bar, the updater is posted on timeView instead.
            
            int position = $outer.audioService.getCurrentPosition();
            if(position != -1) {
                $outer.setTimeText(TimeFormatter.formatTime(position));
            }
            else {
                $outer.setTimeText("0:00");
            }
            
            if($outer.audioService.isPlaying()) {
                $outer.timeView.postDelayed($outer.positionUpdater, 1000L);
            }
        }
    }
}
