package net.mivorio.dev260045.app472732;

/**
 * Each run flips the current-time view between shown (0) and hidden (4), so reposting it makes the
 * view blink.
 */
final class RadioVisibilityBlinker
    implements Runnable
{

    final Radio103536 radio;

    RadioVisibilityBlinker(Radio103536 radio1)
    {
        super();
        radio = radio1;
    }

    @Override
    public final void run()
    {
        if(radio.timeCurrent != null)
        {
            if(radio.trackInfoRequested)
                radio.timeCurrent.setVisibility(0);
            else
                radio.timeCurrent.setVisibility(4);
            radio.trackInfoRequested = !radio.trackInfoRequested;
        }
    }
}
