/*
 * Pressing the dialog button clears Radio103617's showingTrackInfo flag, the same effect as
 * cancelling the dialog.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class DialogOkListenerTwo implements DialogInterface.OnClickListener
{
    final Radio103617 activity;
    
    DialogOkListenerTwo(final Radio103617 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.showingTrackInfo = false;
    }
}
