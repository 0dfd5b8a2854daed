package net.mivorio.dev260045.app472732;

/** Receives the details MetadataLoader or FileInfoTask read, on the UI thread, unless the task was cancelled. */
interface TrackInfoListener {
    void onTrackInfoLoaded(TrackInfo trackInfo);
}
