/*
 * Resets Radio103617's showingTrackInfo flag when the attached dialog is cancelled, the same as
 * the OK button path.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class DialogCancelListenerTwo implements DialogInterface.OnCancelListener
{
    final Radio103617 activity;
    
    DialogCancelListenerTwo(final Radio103617 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
