package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Resets the flag indicating a track information dialog is on-screen when cancelled.
 * 
 * Methods:
 *   onCancel - clears the showingTrackInfo flag owned by the activity
 */
final class CancelFlagReset implements DialogInterface.OnCancelListener {
    final Radio103528 radio;
    
    CancelFlagReset(Radio103528 radio) {
        this.radio = radio;
    }
    
    /**
     * Together with ClickFlagReset, this clears the showingTrackInfo flag that the callbacks set
     * before showDialog(2).
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
