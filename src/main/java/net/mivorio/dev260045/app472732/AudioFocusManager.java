/*
 * Holds the system AudioManager and the single listener it registers, so requests and abandons
 * always name the same listener, which abandonAudioFocus needs in order to match the earlier
 * request.
 */
package net.mivorio.dev260045.app472732;

import android.content.Context;
import android.media.AudioManager;

/** Requests and gives up the audio focus for AudioService, which hears the focus changes. */
final class AudioFocusManager {
    private final AudioManager audioManager;
    private final AudioManager.OnAudioFocusChangeListener listener;

    AudioFocusManager(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    @SuppressWarnings("deprecation")
    boolean requestAudioFocus(int streamType) {
        // Asks for lasting focus on the given stream; the result is true only when the request is
        // granted at once, and false when no AudioManager was found.
        return audioManager != null && audioManager.requestAudioFocus(listener, streamType,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @SuppressWarnings("deprecation")
    void abandonAudioFocus() {
        // Does nothing without an AudioManager, matching the false that requestAudioFocus returned
        // in that case.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(listener);
        }
    }
}
