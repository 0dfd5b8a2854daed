package net.mivorio.dev260045.app472732;

import android.view.View;

/**
 * Blinks the current-time view: each run shows or hides it according to timeHidden, then
 * inverts that flag for the next run.
 */
final class BlinkTaskAlt
implements Runnable
{

    BlinkTaskAlt(Radio103625 radio103625)
    {
        radio = radio103625;
    }

    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            if(radio.timeHidden)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            // Toggle so that the next run flips the visibility again
            radio.timeHidden = !radio.timeHidden;
        }
    }

    final Radio103625 radio;
}
