/*
 * Updates the playback position shown by Radio103621 and re-posts radio.positionUpdater after 1000
 * ms, but only while the player is playing, so polling stops on pause and must be posted again to
 * resume.
 */
package net.mivorio.dev260045.app472732;

final class ProgressUpdater3
implements Runnable
{

    ProgressUpdater3(Radio103621 radio103621)
    {
        radio = radio103621;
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
                    radio.setTimeText(TimeFormatter.formatTime(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            } else
            {
                // Without a seek bar, the next run is posted on timeCurrentView, which must then
                // be non-null while playing.
                int j = radio.audioService.getCurrentPosition();
                if(j != -1)
                    radio.setTimeText(TimeFormatter.formatTime(j));
                else
                    radio.setTimeText("0:00");
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }

    final Radio103621 radio;
}
