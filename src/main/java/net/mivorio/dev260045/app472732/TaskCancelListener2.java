/*
 * Cancels the running track-info task of Radio103630 when dialog 3 is cancelled, and clears the
 * task and pending item before removing that dialog.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {

    final Radio103630 radio;

    TaskCancelListener2(Radio103630 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancel the task.
        if (radio.infoTask != null) {
            // cancel(true) allows interrupting the running thread; when infoTask is already null,
            // the whole block is skipped.
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }

}
