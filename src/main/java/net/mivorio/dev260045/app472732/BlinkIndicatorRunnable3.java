package net.mivorio.dev260045.app472732;

import android.view.View;

// Referenced classes of package net.mivorio.dev260045.app472732:
//            Radio103638

final class BlinkIndicatorRunnable3
    implements Runnable
{

    BlinkIndicatorRunnable3(Radio103638 radio103638)
    {
        radio = radio103638;
    }

    /**
     * Each run shows the time view when timeHidden is true, hides it when false (INVISIBLE,
     * keeping its space), then flips the flag. Without the view nothing happens and the flag is
     * not flipped.
     */
    @Override
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            if(radio.timeHidden)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            radio.timeHidden = !radio.timeHidden;
        }
    }

    final Radio103638 radio;
}
