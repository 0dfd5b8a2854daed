/*
 * Any button on the dialog this is attached to clears showingTrackInfo on Radio103536; which
 * button was pressed is ignored.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class RadioDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Radio103536 radio;

    RadioDialogClickListener(Radio103536 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
