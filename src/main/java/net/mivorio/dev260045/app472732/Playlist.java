/*
 * Tracks and cursor travel between components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order, and enum fields go as their names. Navigation moves
 * currentIndex under the playlist and repeat modes, and identity is checked either by reference or
 * by id plus URI order. The track list and info map are held as given, not copied, so the caller's
 * later changes show through.
 */
package net.mivorio.dev260045.app472732;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A screen's list of tracks with its playing cursor. The id is the path the screen gives its
 * builder, "RadioNNNNNN/radio_playlist_...": the part before the last '/' is the asset folder, so
 * an "asset" track "a.mp3" of that screen is the asset "RadioNNNNNN/a.mp3". The descriptive fields
 * (description, type, dates, image, ...) are only carried along: copied on EXPAND and kept in the
 * saved file.
 */
public class Playlist implements Parcelable {
    /**
     * Android's Parcelable contract requires this public static field named CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();
    /**
     * One generator shared by every playlist, used for shuffle picks.
     */
    private static final Random RANDOM = new Random();

    private final String id;
    private final String title;
    private final List<AudioItem> tracks;
    /** The descriptive fields by name: "description", "type", "author", ... */
    final Map<String, String> info;
    /**
     * May be null, and is parceled as a nullable name.
     */
    PlaylistLoadMode loadMode;
    String ownerClassName;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;
    /**
     * -1 means no track. The setter takes any value without a range check, and getCurrentItem then
     * returns null for an out-of-range index.
     */
    private int currentIndex = -1;

    Playlist(String id, String title, List<AudioItem> tracks, Map<String, String> info) {
        this.id = id;
        this.title = title;
        this.tracks = tracks;
        this.info = info;
    }

    /**
     * The byte argument only tells this constructor apart from the main one. Reads must follow
     * writeToParcel's order exactly: id, title, tracks, info, load mode, owner class, playlist
     * mode, repeat mode, player state, index.
     */
    Playlist(Parcel in, byte unused) {
        this(in.readString(), in.readString(), in.createTypedArrayList(AudioItem.CREATOR), new HashMap<String, String>());
        // The map is read into the empty HashMap that the this() call created.
        in.readMap(info, getClass().getClassLoader());
        loadMode = valueOf(PlaylistLoadMode.class, in.readString());
        ownerClassName = in.readString();
        // Unlike loadMode, these three go through Enum valueOf with no null guard, matching
        // writeToParcel, which writes their names directly.
        playlistMode = PlaylistMode.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        playerState = PlayerState.valueOf(in.readString());
        currentIndex = in.readInt();
    }

    /**
     * A null name gives null, while an unknown name still throws IllegalArgumentException.
     */
    static <E extends Enum<E>> E valueOf(Class<E> type, String name) {
        return (name == null) ? null : Enum.valueOf(type, name);
    }

    /**
     * True when a "stream" entry of the types array has a .pls or .m3u link in the files array: such
     * a list is expanded (and saved) through the screen's playlist manager.
     */
    public static boolean isExpandable(Context context, int typesArrayId, int filesArrayId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesArrayId);
        String[] files = resources.getStringArray(filesArrayId);
        // Walks both arrays in step up to the shorter length, so extra entries in either are
        // ignored.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItemType.fromToken(types[i]).isLiveStream() && PlaylistBuilder.isPlaylistLink(files[i])) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /** Null for an index out of range. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    /** The URI of the item at index, which is its cache key; null for an index out of range. */
    public String getItemUri(int index) {
        return isValidIndex(index) ? tracks.get(index).getUri() : null;
    }

    /** -1 when no track is current. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        // The -1 guard means no index matches when no track is current, even though -1 == -1.
        return index != -1 && index == currentIndex;
    }

    /**
     * Moves the cursor on: to a random track in SHUFFLE mode, else to the next one. Past the last
     * track it wraps only under ALL_TRACKS. An AUTOMATIC advance stays on the track under ONE_TRACK.
     */
    public void moveToNext(AdvanceMode mode) {
        // Nothing happens on an empty list. Under ONE_TRACK an automatic advance keeps the current
        // track, but with no track current it still starts one.
        if (tracks.isEmpty() || (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1)) {
            return;
        }
        // Shuffle draws any index, including the current one, so it never runs past the end. The
        // sequential step from -1 gives 0.
        int next = (playlistMode == PlaylistMode.SHUFFLE) ? RANDOM.nextInt(tracks.size()) : currentIndex + 1;
        if (next >= tracks.size()) {
            // Example: with five tracks at index 4, next is 5, so it becomes 0 under ALL_TRACKS
            // and stays 4 otherwise.
            next = (repeatMode == RepeatMode.ALL_TRACKS) ? 0 : tracks.size() - 1;
        }
        currentIndex = next;
    }

    /** Moves the cursor back one track; before the first it wraps only under ALL_TRACKS. */
    public void moveToPrevious() {
        if (tracks.isEmpty()) {
            return;
        }
        int previous = currentIndex - 1;
        if (previous < 0) {
            // Example: with five tracks at index 0, it goes to 4 under ALL_TRACKS and stays at 0
            // otherwise. Shuffle mode does not affect going back.
            previous = (repeatMode == RepeatMode.ALL_TRACKS) ? tracks.size() - 1 : 0;
        }
        currentIndex = previous;
    }

    /** -1 when absent. */
    public int indexOfItem(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isSameItem(item)) {
                return i;
            }
        }
        return -1;
    }

    /** -1 when absent. */
    public int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            // A null uri never matches, so the result is -1. When URIs repeat, the first matching
            // track wins.
            if (uri != null && uri.equals(tracks.get(i).getUri())) {
                return i;
            }
        }
        return -1;
    }

    /** True only for this very object. */
    public boolean isSameInstance(Playlist other) {
        return this == other;
    }

    /** The same id and the same track URIs in the same order, so a reloaded copy still counts. */
    public boolean isSamePlaylist(Playlist other) {
        // Ids compare null-safely, and a different size fails before any URI is compared.
        if (other == null || (id == null ? other.id != null : !id.equals(other.id)) || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++) {
            // Each of the other's URIs must first occur at the same index here. With duplicate
            // URIs the second copy maps to the first index, so the lists are treated as different.
            if (indexOfUri(other.getItemUri(i)) != i) {
                return false;
            }
        }
        return true;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState state) {
        playerState = state;
    }

    /** The folder of the screen's assets: the id up to its last '/', or "" when it has none. */
    public String getAssetFolder() {
        // Example: "Radio1/radio_playlist_a" gives "Radio1", while a null id or one without '/'
        // gives "".
        int slash = (id == null) ? -1 : id.lastIndexOf('/');
        return (slash < 0) ? "" : id.substring(0, slash);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<AudioItem> getTracks() {
        return tracks;
    }

    public String getDescription() {
        // This getter and those below return null for a key the map does not hold.
        return info.get("description");
    }

    public String getType() {
        return info.get("type");
    }

    public String getDateCreated() {
        return info.get("dateCreated");
    }

    public String getDateModified() {
        return info.get("dateModified");
    }

    public String getImageUrl() {
        return info.get("imageUrl");
    }

    public String getAuthor() {
        return info.get("author");
    }

    public String getCategory() {
        return info.get("category");
    }

    public String getVersion() {
        return info.get("version");
    }

    public String getMetadata() {
        return info.get("metadata");
    }

    public String getOptions() {
        return info.get("options");
    }

    public String getSettings() {
        return info.get("settings");
    }

    public String getExtras() {
        return info.get("extras");
    }

    public String getProperties() {
        return info.get("properties");
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeTypedList(tracks);
        out.writeMap(info);
        // A null load mode is written as a null string, which the Parcel constructor maps back to
        // null through the helper valueOf.
        out.writeString(loadMode == null ? null : loadMode.name());
        out.writeString(ownerClassName);
        out.writeString(playlistMode.name());
        out.writeString(repeatMode.name());
        out.writeString(playerState.name());
        out.writeInt(currentIndex);
    }
}
