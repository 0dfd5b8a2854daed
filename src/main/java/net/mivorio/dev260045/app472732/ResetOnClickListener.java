/*
 * Clears Radio103621's showingTrackInfo flag when any dialog button is clicked; which button was
 * clicked is ignored.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class ResetOnClickListener
implements DialogInterface.OnClickListener
{

    ResetOnClickListener(Radio103621 radio103621)
    {
        radio = radio103621;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio103621 radio;
}
