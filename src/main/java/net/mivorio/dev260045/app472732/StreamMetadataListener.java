package net.mivorio.dev260045.app472732;

/**
 * Receives a station's status from StreamMetadataTask, on the UI thread, unless the task was
 * cancelled. StreamMetadata.empty() means nothing could be read.
 */
interface StreamMetadataListener {
    void onStreamInfoReceived(StreamMetadata metadata);
}
