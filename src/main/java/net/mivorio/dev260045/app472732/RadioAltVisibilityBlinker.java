package net.mivorio.dev260045.app472732;

import android.view.View;

/**
 * Each run flips the current-time view between shown and hidden, so reposting it makes the
 * view blink.
 */
final class RadioAltVisibilityBlinker
    implements Runnable
{

    final Radio103540 radio;

    RadioAltVisibilityBlinker(Radio103540 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            if(radio.timeHidden)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
