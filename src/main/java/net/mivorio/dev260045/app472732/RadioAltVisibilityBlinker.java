package net.mivorio.dev260045.app472732;

/**
 * Each run flips the current-time view between shown (0) and hidden (4), so reposting it makes the
 * view blink.
 */
final class RadioAltVisibilityBlinker
    implements Runnable
{

    final Radio103540 radio;

    RadioAltVisibilityBlinker(Radio103540 radio1)
    {
        super();
        radio = radio1;
    }

    @Override
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            if(radio.notBoundWarned)
                radio.currentTimeView.setVisibility(0);
            else
                radio.currentTimeView.setVisibility(4);
            radio.notBoundWarned = !radio.notBoundWarned;
        }
    }
}
