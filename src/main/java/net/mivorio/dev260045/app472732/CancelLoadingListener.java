/*
 * When the dialog is cancelled while radio.infoLoadTask is set, cancels that task with
 * interruption allowed, resets track info, hides refresh progress and removes dialog 3. With no
 * task it does nothing.
 */
package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

// ---- Cancel loading listener ----
final class CancelLoadingListener implements DialogInterface.OnCancelListener {
    final Radio103548 radio;

    CancelLoadingListener(Radio103548 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.infoLoadTask != null) {
            radio.infoLoadTask.cancel(true);
            radio.resetTrackInfo();
            radio.hideRefreshProgress();
            radio.removeDialog(3);
        }
    }
}
