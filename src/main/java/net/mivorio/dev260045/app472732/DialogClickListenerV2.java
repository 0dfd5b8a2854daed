/*
 * Any button click on the attached dialog sets showingTrackInfo on the Radio103638 to false. The
 * clicked index i plays no part.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

// Referenced classes of package net.mivorio.dev260045.app472732:
//            Radio103638

final class DialogClickListenerV2
    implements android.content.DialogInterface.OnClickListener
{

    DialogClickListenerV2(Radio103638 radio103638)
    {
        radio = radio103638;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio103638 radio;
}
