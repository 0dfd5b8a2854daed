/*
 * Refreshes the playback position of a Radio103638 once, and while the service is playing it posts
 * radio.progressUpdater again 1000 ms later. With a seek bar it sets both the bar and the time
 * text and posts through the bar. Without one it updates only the text and posts through
 * timeCurrentView. Nothing happens when there is no audio service.
 */
package net.mivorio.dev260045.app472732;

// Referenced classes of package net.mivorio.dev260045.app472732:
//            Radio103638

final class ProgressUpdateRunnable7
    implements Runnable
{

    ProgressUpdateRunnable7(Radio103638 radio103638)
    {
        radio = radio103638;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
            if(radio.seekBar != null)
            {
                int position = radio.audioService.getCurrentPosition();
                // A position of -1 shows "0:00", but on this path -1 is still passed to
                // setProgress.
                if(position != -1)
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.formatTime(position));
                } else
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else
            {
                int position = radio.audioService.getCurrentPosition();
                if(position != -1)
                    radio.setTimeText(TimeFormatter.formatTime(position));
                else
                    radio.setTimeText("0:00");
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
    }

    final Radio103638 radio;
}
