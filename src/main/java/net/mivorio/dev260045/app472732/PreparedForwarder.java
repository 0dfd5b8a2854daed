/*
 * Native prepared callback that sets the wrapper to PREPARED and then calls its preparedListener
 * if one is set, so that listener already sees the new state.
 */
package net.mivorio.dev260045.app472732;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
        final MediaPlayerWrapper player;
    
        PreparedForwarder(MediaPlayerWrapper player2) { player = player2; }
    
        @Override
        public final void onPrepared(MediaPlayer mp) {
            player.setState(PlayerState2.PREPARED);
            if (player.preparedListener != null) {
                player.preparedListener.onPrepared(mp);
            }
        }
    }
