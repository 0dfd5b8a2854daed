package net.mivorio.dev260045.app472732;

import android.view.View;

/**
 * Each run flips the current-time view between shown and hidden, so reposting it makes the
 * view blink.
 */
final class RadioVisibilityBlinker
    implements Runnable
{

    final Radio103536 radio;

    RadioVisibilityBlinker(Radio103536 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if(radio.timeCurrent != null)
        {
            if(radio.timeHidden)
                radio.timeCurrent.setVisibility(View.VISIBLE);
            else
                radio.timeCurrent.setVisibility(View.INVISIBLE);
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
