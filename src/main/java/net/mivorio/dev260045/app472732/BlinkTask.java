package net.mivorio.dev260045.app472732;

import android.view.View;

/**
 * Blinks the current-time view: each run shows or hides it according to timeHidden, then
 * inverts the flag for the next run.
 */
final class BlinkTask
implements Runnable
{

    BlinkTask(Radio103621 radio103621)
    {
        radio = radio103621;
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

    final Radio103621 radio;
}
