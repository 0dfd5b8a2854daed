/*
 * When the dialog is cancelled while Radio103617 has a track-info task, cancels it with
 * interruption, nulls trackInfoTask and trackInfoItem, and removes dialog 3. If no task exists,
 * the cancel has no effect.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class CancelTaskDialogListenerTwo implements DialogInterface.OnCancelListener {
    final Radio103617 activity;

    CancelTaskDialogListenerTwo(final Radio103617 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.trackInfoTask != null) {
            // cancel(true) may interrupt the running worker thread.
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoTask = null;
            this.activity.trackInfoItem = null;
            this.activity.removeDialog(3);
        }
    }
}
