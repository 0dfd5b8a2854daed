/*
 * Clears the showingTrackInfo flag of Radio103630 on a click in the dialog, whatever button index
 * arrives.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {

    final Radio103630 radio;

    DialogClickListener2(Radio103630 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        radio.showingTrackInfo = false;
    }

}
