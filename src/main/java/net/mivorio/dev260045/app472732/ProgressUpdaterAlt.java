/*
 * Updates the playback position shown by Radio103625 through its static helpers and re-posts
 * radio.progressUpdater after 1000 ms, but only while the player is playing, so polling stops on
 * pause and must be posted again to resume.
 */
package net.mivorio.dev260045.app472732;

final class ProgressUpdaterAlt
implements Runnable
{

    ProgressUpdaterAlt(Radio103625 radio103625)
    {
        radio = radio103625;
    }

    public final void run()
    {
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getCurrentPosition();
                // A position of -1 shows 0:00 while the seek bar is still given -1.
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    Radio103625.setTimeText(radio, Radio103625.formatTime(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    Radio103625.setTimeText(radio, "0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else
            {
                // Without a seek bar, the next run is posted on timeCurrentView, which must then
                // be non-null while playing.
                Radio103625.isTimeDisplayEnabled();
                int j = radio.audioService.getCurrentPosition();
                if(j != -1)
                    Radio103625.setTimeText(radio, Radio103625.formatTime(j));
                else
                    Radio103625.setTimeText(radio, "0:00");
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }

    final Radio103625 radio;
}
