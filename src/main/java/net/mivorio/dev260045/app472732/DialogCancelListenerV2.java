/*
 * When the attached dialog is cancelled, sets showingTrackInfo on the Radio103638 back to false;
 * nothing else is touched.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

// Referenced classes of package net.mivorio.dev260045.app472732:
//            Radio103638

final class DialogCancelListenerV2
    implements android.content.DialogInterface.OnCancelListener
{

    DialogCancelListenerV2(Radio103638 radio103638)
    {
        radio = radio103638;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio103638 radio;
}
