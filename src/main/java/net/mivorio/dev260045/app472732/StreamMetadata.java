package net.mivorio.dev260045.app472732;

/**
 * A station's status as its server reports it: listeners now, distinct listeners, peak, maximum,
 * bitrate (kbps), whether the stream is on air (non-zero) and the song playing ("" when none).
 */
final class StreamMetadata {
    /** The one "nothing could be read" instance; screens compare with it by reference. */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int onlineStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamMetadata(int currentListeners, int onlineStatus, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.onlineStatus = onlineStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle != null ? songTitle : "";
    }

    static StreamMetadata empty() {
        return EMPTY;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getOnlineStatus() {
        return onlineStatus;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    String getSongTitle() {
        return songTitle;
    }
}
