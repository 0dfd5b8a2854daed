/*
 * On dialog cancel, interrupts a running info task and clears both the task and the item it was
 * fetching, then removes dialog 3. With no task set, it does nothing.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {

    final Radio103605 radio;

    CancelLoadListener(Radio103605 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            Radio103605.clearInfoTask(radio);
            Radio103605.clearGettingTrackInfoItem(radio);
            radio.removeDialog(3);
        }
    }
}
