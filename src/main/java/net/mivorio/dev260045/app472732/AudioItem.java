/*
 * Immutable track values that travel between the screens and AudioService as Parcelable extras
 * such as AUDIO_ITEM. Identity is by URI alone, so the same URI with another title is still the
 * same item. The type decides how the player opens the track, whether the track may be cached and
 * whether its URI is shown.
 */
package net.mivorio.dev260045.app472732;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a row of the four track arrays (file, title, description, type), or of
 * the saved playlist file. Album, artist and year are kept when the saved file holds them.
 */
public class AudioItem implements Parcelable {
    /**
     * Its URI is null, and isSameItem never matches a null URI, so EMPTY differs from every item,
     * itself included.
     */
    private static final AudioItem EMPTY = new AudioItem(null, null, null, AudioItemType.FILE, null, null, null);

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        // Reads the strings in writeToParcel's order: uri, title, description, type name, album,
        // artist, year.
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    AudioItemType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private final String uri;
    private final String title;
    private final String description;
    private final AudioItemType type;
    private final String album;
    private final String artist;
    private final String year;

    AudioItem(String uri, String title, String description, AudioItemType type,
            String album, String artist, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.year = year;
    }

    /** The item that stands in for the playing item of another playlist; it matches no item. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** Null-safe: false when either item is null. */
    public static boolean isSameItem(AudioItem a, AudioItem b) {
        return a != null && a.isSameItem(b);
    }

    /** Items are the same when they have the same URI. */
    public boolean isSameItem(AudioItem other) {
        // For example, two items with URI "a.mp3" but different titles match, while two items
        // whose URIs are both null do not.
        return other != null && uri != null && uri.equals(other.uri);
    }

    /** The stream URL, the asset path under the playlist's folder, or the file's URI; also the cache key. */
    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getYear() {
        return year;
    }

    public AudioItemType getTrackType() {
        return type;
    }

    public LinkedHyperlink getSource() {
        return new LinkedHyperlink(uri);
    }

    public boolean isAsset() {
        return type == AudioItemType.ASSET;
    }

    /** Only recordings ("file" items) can be downloaded to the cache. */
    public boolean isCacheable() {
        return type == AudioItemType.FILE;
    }

    /** A stream's URL follows its title in the list label and the share text. */
    public boolean shouldShowUri() {
        return type == AudioItemType.STREAM;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // The type is written by name for valueOf to read back, so it must be non-null; a null
        // type throws here.
        out.writeString(type.name());
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
    }
}
