/*
 * Clears the activity's request state when the progress dialog is cancelled. The task reference
 * and the pending item go to null, and dialog id 3 is removed.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog cancels the running track info task.
 */
final class Radio103645TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {

    final Radio103645 radio;

    Radio103645TrackInfoProgressCancelListener(Radio103645 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Acts only while trackInfoTask is set; cancel(true) may interrupt its thread.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }

}
