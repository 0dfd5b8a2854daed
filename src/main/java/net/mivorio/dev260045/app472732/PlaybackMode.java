/*
 * Two playback choices: stream the source, or download it and then play.
 */
package net.mivorio.dev260045.app472732;

enum PlaybackMode {
        STREAM, DOWNLOAD_AND_PLAY
    }
