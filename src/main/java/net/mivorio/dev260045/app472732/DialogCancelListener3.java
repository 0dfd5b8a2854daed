/*
 * Clears the showingTrackInfo flag of Radio103630 when the dialog this listener is attached to
 * gets cancelled.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {

    final Radio103630 radio;

    DialogCancelListener3(Radio103630 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }

}
