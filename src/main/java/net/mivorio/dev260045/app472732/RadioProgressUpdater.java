package net.mivorio.dev260045.app472732;

/**
 * Updates the seek bar and time text, then reposts itself every 1000 ms while playing.
 */
final class RadioProgressUpdater
    implements Runnable
{

    final Radio103536 radio;

    RadioProgressUpdater(Radio103536 radio1)
    {
        super();
        radio = radio1;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getCurrentPosition();
                // -1 means there is no position, and the text shows "0:00".
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    Radio103536.setCurrentTimeText(radio, Radio103536.formatTime(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    Radio103536.setCurrentTimeText(radio, "0:00");
                }
                // The loop stops once playback stops, so it must be posted again when play
                // resumes.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            } else
            {
                // This path has no seek bar and posts on timeCurrent, which must then be non-null.
                Radio103536.syncPlayerState();
                int j = radio.audioService.getCurrentPosition();
                if(j != -1)
                {
                    String s = Radio103536.formatTime(j);
                    Radio103536.setCurrentTimeText(radio, s);
                } else
                {
                    Radio103536.setCurrentTimeText(radio, "0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.timeCurrent.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }
}
