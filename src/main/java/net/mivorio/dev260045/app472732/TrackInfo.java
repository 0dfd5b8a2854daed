package net.mivorio.dev260045.app472732;

/** A track's tags as MediaMetadataRetriever reports them; any of them may be null. */
final class TrackInfo {
    private static final TrackInfo EMPTY = new TrackInfo(null, null, null, null, null, null);

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /** The result when the track could not be read. */
    static TrackInfo empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
