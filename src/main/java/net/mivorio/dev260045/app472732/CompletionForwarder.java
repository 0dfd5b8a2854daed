package net.mivorio.dev260045.app472732;

import android.media.MediaPlayer;

// Simple local class to handle internal event forwarding for state tracking.
// If external listeners are specified, callbacks are invoked as well.
    final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
        final MediaPlayerWrapper player;
    
        CompletionForwarder(MediaPlayerWrapper player2) {
            player = player2;
        }
    
        @Override
        public final void onCompletion(MediaPlayer mp) {
    
            // Runs before the external listener, so it sees PLAYBACK_COMPLETED. This also fires
            // after an unhandled error.
            player.setState(PlayerState2.PLAYBACK_COMPLETED);
            if (player.completionListener != null) {
                player.completionListener.onCompletion(mp);
            }
        }
    }
