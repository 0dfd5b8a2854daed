package net.mivorio.dev260045.app472732;

import android.content.DialogInterface;

/**
 * Clears the flag representing an open track information dialog when a button is clicked.
 * 
 * Methods:
 *   onClick - clears the showingTrackInfo flag
 */
final class ClickFlagResetAlt implements DialogInterface.OnClickListener {
    final Radio103532 radio;
    
    ClickFlagResetAlt(Radio103532 radio) {
        this.radio = radio;
    }
    
    /**
     * Any button clears the flag, whatever which is. A cancel is handled separately by
     * CancelFlagResetAlt.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
