/*
 * Passed to Playlist.moveToNext: AudioService sends MANUAL from skip and AUTOMATIC from
 * onCompletion.
 */
package net.mivorio.dev260045.app472732;

/**
 * Why a playlist moves to its next track: MANUAL when the user asks, AUTOMATIC when a track ends.
 * Only an automatic advance keeps repeating the current track under RepeatMode.ONE_TRACK.
 */
public enum AdvanceMode {
    MANUAL, AUTOMATIC
}
