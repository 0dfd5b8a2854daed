/*
 * Cancelling the dialog this is attached to stops the track-info loader, then resets track info,
 * hides the refresh indicator and removes dialog 3.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class RadioLoadCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio103536 radio;

    RadioLoadCancelListener(Radio103536 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no loader running, cancelling does nothing, not even removing dialog 3.
        if(radio.trackInfoLoader != null)
        {
            radio.trackInfoLoader.cancel(true);
            Radio103536.resetTrackInfo(radio);
            radio.hideRefreshProgress();
            radio.removeDialog(3);
        }
    }
}
