/*
 * Clears Radio103625's showingTrackInfo flag when any dialog button is clicked; which button was
 * clicked is ignored.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class ResetOnClickListenerAlt
implements DialogInterface.OnClickListener
{

    ResetOnClickListenerAlt(Radio103625 radio103625)
    {
        radio = radio103625;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio103625 radio;
}
