/*
 * Refreshes the elapsed-time display of Radio103536. Each run reads the service position, updates
 * the seek bar when present and always updates the time text. While the service plays it reposts
 * runnable one second later, so the cycle stops once playback stops or no service exists.
 */
package net.mivorio.dev260045.app472732;

final class RadioProgressUpdater
    implements Runnable
{

    final Radio103536 radio;

    RadioProgressUpdater(Radio103536 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // No service means no update and no repost.
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getCurrentPosition();
                // A position of -1 shows "0:00", though the seek bar is still given -1.
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTimeText(TimeFormatter.formatTime(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.runnable, 1000L);
            } else
            {
                // Without a seek bar, only the text changes and the repost goes through
                // timeCurrent.
                int j = radio.audioService.getCurrentPosition();
                if(j != -1)
                {
                    String s = TimeFormatter.formatTime(j);
                    radio.setCurrentTimeText(s);
                } else
                {
                    radio.setCurrentTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.timeCurrent.postDelayed(radio.runnable, 1000L);
            }
        }
    }
}
