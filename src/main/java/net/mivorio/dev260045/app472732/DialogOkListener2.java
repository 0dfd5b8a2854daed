/*
 * Clears Radio103613's showingTrackInfo flag when the dialog button is pressed, the same as
 * cancelling the dialog.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class DialogOkListener2 implements DialogInterface.OnClickListener {
    final Radio103613 activity;

    DialogOkListener2(final Radio103613 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.showingTrackInfo = false;
    }
}
