package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Cancels the track information retrieval if the dialog is dismissed before completion.
 * 
 * Methods:
 *   onCancel - stops the fetch task and removes the loading dialog
 */
final class CancelLoadTask implements DialogInterface.OnCancelListener {
    final Radio103528 radio;
    
    CancelLoadTask(Radio103528 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        // Only when a loader exists are the fields and dialog 3 reset. Otherwise a
        // cancel does nothing.
        if(radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.clearTrackInfo();
            radio.removeDialog(3);
        }
    }
}
