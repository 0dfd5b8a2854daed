/*
 * Fluent builder: each setter stores one string and returns this so calls chain, and build passes
 * all six values to the TrackInfo constructor.
 */
package net.mivorio.dev260045.app472732;

/** Collects the values read from a MediaMetadataRetriever into a TrackInfo. */
final class MediaMetadataBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    MediaMetadataBuilder title(String title) {
        this.title = title;
        return this;
    }

    MediaMetadataBuilder artist(String artist) {
        this.artist = artist;
        return this;
    }

    MediaMetadataBuilder album(String album) {
        this.album = album;
        return this;
    }

    MediaMetadataBuilder year(String year) {
        this.year = year;
        return this;
    }

    MediaMetadataBuilder duration(String duration) {
        this.duration = duration;
        return this;
    }

    MediaMetadataBuilder genre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Fields never set stay null and reach TrackInfo as null. build can be called again and gives
     * a new TrackInfo from the current values.
     */
    TrackInfo build() {
        return new TrackInfo(title, artist, album, year, duration, genre);
    }
}
