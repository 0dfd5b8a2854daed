/*
 * Resets showingTrackInfo on the Radio103634 whenever any dialog button is clicked. The button
 * index i is ignored, so every button acts alike.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

// Referenced classes of package net.mivorio.dev260045.app472732:
//            Radio103634

final class DialogClickListener3
    implements android.content.DialogInterface.OnClickListener
{

    DialogClickListener3(Radio103634 radio103634)
    {
        radio = radio103634;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio103634 radio;
}
