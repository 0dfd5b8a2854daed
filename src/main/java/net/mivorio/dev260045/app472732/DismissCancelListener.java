/*
 * Clears radio.showingTrackInfo when the dialog it is attached to is cancelled, for example by the
 * back key.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

// ---- Dialog cancel listener (set showingTrackInfo = false) ----
final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Radio103548 radio;

    DismissCancelListener(Radio103548 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
