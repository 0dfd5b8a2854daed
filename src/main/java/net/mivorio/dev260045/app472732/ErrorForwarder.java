/*
 * Native error callback that moves the wrapper to ERROR, then passes the error to the wrapper's
 * errorListener if one is set.
 */
package net.mivorio.dev260045.app472732;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {
        final MediaPlayerWrapper player;
    
        ErrorForwarder(MediaPlayerWrapper player2) {
            player = player2;
        }
    
        @Override
        public final boolean onError(MediaPlayer mp, int what, int extra) {
            player.setState(PlayerState2.ERROR);
            
            // With no listener this returns false, the Android signal that the error was not
            // handled.
            return player.errorListener != null ? player.errorListener.onError(mp, what, extra) : false;
        }
    }
