/*
 * Clears the showingTrackInfo flag of a Radio103634 when the attached dialog is cancelled, so
 * later reads of that flag see false.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

// Referenced classes of package net.mivorio.dev260045.app472732:
//            Radio103634

final class DialogCancelListener4
    implements android.content.DialogInterface.OnCancelListener
{

    DialogCancelListener4(Radio103634 radio103634)
    {
        radio = radio103634;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio103634 radio;
}
