/*
 * Undoes a track lookup in Radio103601 when its dialog is cancelled. The task and item fields are
 * cleared together, so no half-finished lookup remains.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Cancelling Radio103601's "getting track info" dialog stops the lookup, drops its task and item
 * and removes the dialog.
 */
final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {

    final Radio103601 radio;

    ProgressCancelListener2(Radio103601 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running there is nothing to undo.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            // removeDialog drops the managed dialog, so it is built again the next time it is
            // shown.
            radio.removeDialog(3);
        }
    }
}
