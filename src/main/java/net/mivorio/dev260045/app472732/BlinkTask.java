package net.mivorio.dev260045.app472732;

/**
 * Blinks the current-time view: each run shows or hides it according to pendingRefresh, then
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
            if(radio.pendingRefresh)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
            // Toggle so that the next run flips the visibility again
            boolean next;
            if(!radio.pendingRefresh)
                next = true;
            else
                next = false;
            radio.pendingRefresh = next;
        }
    }

    final Radio103621 radio;
}
