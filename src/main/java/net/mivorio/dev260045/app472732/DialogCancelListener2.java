/*
 * Clears Radio103613's showingTrackInfo flag when the attached dialog is cancelled, matching what
 * the OK button does.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio103613 activity;

    DialogCancelListener2(final Radio103613 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
