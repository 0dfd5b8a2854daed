package net.mivorio.dev260045.app472732;

/**
 * Blinks the current-time view: each run shows or hides it according to trackInfoEnabled, then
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
            if(radio.trackInfoEnabled)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
            // Toggle so that the next run flips the visibility again
            boolean next;
            if(!radio.trackInfoEnabled)
                next = true;
            else
                next = false;
            radio.trackInfoEnabled = next;
        }
    }

    final Radio103625 radio;
}
