package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Cancels the track information retrieval if the dialog is dismissed before completion.
 * 
 * Methods:
 *   onCancel - stops the fetch task and removes the loading dialog
 */
final class CancelLoadTaskAlt implements DialogInterface.OnCancelListener {
    final Radio103532 radio;
    
    CancelLoadTaskAlt(Radio103532 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        // Only when loadTask exists are the fields and dialog 3 reset. Otherwise a
        // cancel does nothing.
        if(radio.loadTask != null) {
            radio.loadTask.cancel(true);
            radio.clearTrackInfo();
            radio.removeDialog(3);
        }
    }
}
