/*
 * Collects a playlist's id, title, metadata, modes and tracks through chained setters, then turns
 * them into a Playlist in one build() call. Tracks from setTracks come first, followed by every
 * array set given to addTracks in the order added. build() expands live-stream entries whose file
 * ends in .pls or .m3u by downloading and parsing that list over HTTP. The volatile state moves
 * from PENDING to RUNNING to FINISHED, or to CANCELLED through cancel(). build() checks the state
 * before, during and after its loops, so a cancel from another thread cuts the work short.
 */
package net.mivorio.dev260045.app472732;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a Playlist. The screens give it a path and, for a list built on the spot, their four track
 * arrays; a playlist manager gives it the id and title of the playlist it expands, copies its fields
 * and tracks, and appends the arrays' tracks. The tracks of the arrays are made in build(), which
 * fetches each .pls or .m3u link of a "stream" entry and puts one stream item per address in it
 * (the entry's title where the list names none). cancel() may come from another thread while build()
 * runs; build() then returns null.
 */
public class PlaylistBuilder {
    /**
     * Volatile so that a cancel() on another thread is seen by the loops in build() and addEntry
     * without locking.
     */
    private volatile TaskState state = TaskState.PENDING;
    private String id;
    private String title;
    /**
     * Metadata under fixed names such as "description"; build() copies it into each Playlist, so
     * later puts do not change a playlist already built.
     */
    private final Map<String, String> info = new HashMap<String, String>();
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /**
     * Each element is {files, titles, descriptions, types}. The files array sets the track count,
     * and the other three may be shorter or null.
     */
    private final List<String[][]> trackArrays = new ArrayList<String[][]>();
    private PlaylistLoadMode loadMode;
    private String ownerClassName;
    /**
     * Defaults used when a caller sets no mode.
     */
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;

    /** For a screen; the context is not kept. */
    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder(String id, String title) {
        this.id = id;
        this.title = title;
    }

    static boolean isPlaylistLink(String file) {
        // Null becomes empty, so it matches neither suffix; Locale.US keeps the case folding
        // independent of the device locale.
        String lower = (file == null) ? "" : file.toLowerCase(Locale.US);
        return lower.endsWith(".pls") || lower.endsWith(".m3u");
    }

    /** "RadioNNNNNN/radio_playlist_...": the id, whose folder part is the asset folder. */
    public PlaylistBuilder setPath(String path) {
        // The path becomes the id and replaces any id given to the constructor.
        id = path;
        return this;
    }

    public PlaylistBuilder setTrackResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
        Resources resources = context.getResources();
        // All four arrays are read here, so a missing resource id throws at this call rather than
        // in build().
        return addTracks(resources.getStringArray(filesId), resources.getStringArray(titlesId),
                resources.getStringArray(descriptionsId), resources.getStringArray(typesId));
    }

    /** Parallel arrays, one entry per track; their tracks follow those already given. */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Only the array references are kept; their entries are read when build() runs.
        trackArrays.add(new String[][] {files, titles, descriptions, types});
        return this;
    }

    public PlaylistBuilder setTracks(List<AudioItem> tracks) {
        // Replaces rather than appends, so a second call keeps only the second list.
        this.tracks.clear();
        this.tracks.addAll(tracks);
        return this;
    }

    public PlaylistBuilder setLoadMode(PlaylistLoadMode mode) {
        loadMode = mode;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    public PlaylistBuilder setOwnerClassName(String className) {
        ownerClassName = className;
        return this;
    }

    /** A null value is left out, as the saved file holds no nulls. */
    private PlaylistBuilder put(String name, String value) {
        if (value != null) {
            // A later non-null value under the same name replaces the earlier one; a null value
            // leaves the earlier one in place.
            info.put(name, value);
        }
        return this;
    }

    public PlaylistBuilder setDescription(String description) {
        return put("description", description);
    }

    public PlaylistBuilder setType(String type) {
        return put("type", type);
    }

    public PlaylistBuilder withDateCreated(String date) {
        return put("dateCreated", date);
    }

    public PlaylistBuilder withDateModified(String date) {
        return put("dateModified", date);
    }

    public PlaylistBuilder setImageUrl(String url) {
        return put("imageUrl", url);
    }

    public PlaylistBuilder setAuthor(String author) {
        return put("author", author);
    }

    public PlaylistBuilder setCategory(String category) {
        return put("category", category);
    }

    public PlaylistBuilder withVersion(String version) {
        return put("version", version);
    }

    public PlaylistBuilder withMetadata(String metadata) {
        return put("metadata", metadata);
    }

    public PlaylistBuilder setOptions(String options) {
        return put("options", options);
    }

    public PlaylistBuilder withSettings(String settings) {
        return put("settings", settings);
    }

    public PlaylistBuilder withExtras(String extras) {
        return put("extras", extras);
    }

    public PlaylistBuilder withProperties(String properties) {
        return put("properties", properties);
    }

    public void cancel() {
        // Only the flag changes; build() notices it at its next check and returns null.
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    /** Null when cancelled or when a stream list could not be fetched. */
    public Playlist build() {
        // A builder cancelled before it starts does no work and never becomes RUNNING.
        if (isCancelled()) {
            return null;
        }
        state = TaskState.RUNNING;
        // Starts from a copy of the ready tracks, so build() leaves the tracks field untouched.
        List<AudioItem> items = new ArrayList<AudioItem>(tracks);
        try {
            for (String[][] arrays : trackArrays) {
                // The files array sets the count, and cancellation is checked before each entry,
                // including one that would need a fetch.
                for (int i = 0; i < arrays[0].length && !isCancelled(); i++) {
                    // entry() gives null where the title, description or type array is missing or
                    // too short, so such a track gets a null title and description, and fromToken
                    // gets a null token.
                    addEntry(items, arrays[0][i], entry(arrays[1], i), entry(arrays[2], i), AudioItemType.fromToken(entry(arrays[3], i)));
                }
            }
        } catch (IOException e) {
            // One failed fetch discards the whole playlist rather than leaving out only that
            // entry.
            e.printStackTrace();
            items = null;
        }
        // Checked again after the loops, because a cancel during the last fetch ends its read
        // early and leaves a partial list.
        if (isCancelled()) {
            return null;
        }
        // FINISHED is set even when a fetch failed, so isRunning turns false either way.
        state = TaskState.FINISHED;
        if (items == null) {
            return null;
        }
        // Copying info keeps later setter calls on this builder from reaching the built playlist.
        Playlist playlist = new Playlist(id, title, items, new HashMap<String, String>(info));
        playlist.loadMode = loadMode;
        playlist.ownerClassName = ownerClassName;
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        return playlist;
    }

    private static String entry(String[] array, int index) {
        // Returns null for a missing array or an index past its end; for example, a titles array
        // of length 2 gives null at index 3.
        return (array != null && index < array.length) ? array[index] : null;
    }

    private void addEntry(List<AudioItem> items, String file, String title, String description, AudioItemType type)
            throws IOException {
        // Anything other than a live stream that points at a .pls or .m3u list is kept as given,
        // with album, artist and year left null.
        if (!type.isLiveStream() || !isPlaylistLink(file)) {
            items.add(new AudioItem(file, title, description, type, null, null, null));
            return;
        }
        boolean pls = file.toLowerCase(Locale.US).endsWith(".pls");
        // LinkedHashMap keeps entries in the order they first appear, so the stream items follow
        // the list's order.
        Map<String, String[]> streams = new java.util.LinkedHashMap<String, String[]>();
        String streamTitle = null;
        HttpURLConnection connection = (HttpURLConnection) new URL(file).openConnection();
        // Each timeout is 15 seconds, one for connecting and one for waiting on data, so a stalled
        // server ends in an IOException instead of blocking build() for good.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            // A cancel stops reading at the next line, but the streams read so far are still added
            // below.
            for (String line = reader.readLine(); line != null && !isCancelled(); line = reader.readLine()) {
                line = line.trim();
                String lower = line.toLowerCase(Locale.US);
                int equals = line.indexOf('=');
                if (pls && equals > 0 && (lower.startsWith("file") || lower.startsWith("title"))) {
                    // "File2=http://..." and "Title2=..." describe entry 2.
                    boolean isFile = lower.startsWith("file");
                    // The key is the text between the prefix and '='. "file3=..." and "title3=..."
                    // both give the key "3", so they fill the same pair whichever line comes
                    // first.
                    String key = lower.substring(isFile ? 4 : 5, equals);
                    if (!streams.containsKey(key)) {
                        streams.put(key, new String[2]);
                    }
                    // Slot 0 holds the address and slot 1 the title. The value is cut from the
                    // untrimmed-case line, so its letter case is kept.
                    streams.get(key)[isFile ? 0 : 1] = line.substring(equals + 1).trim();
                } else if (!pls && lower.startsWith("#extinf:") && line.indexOf(',') > 0) {
                    // The text after the first comma of an #EXTINF line titles only the next
                    // address line.
                    streamTitle = line.substring(line.indexOf(',') + 1).trim();
                } else if (!pls && line.length() > 0 && !line.startsWith("#")) {
                    // M3U entries are keyed by the running count "0", "1", "2", so every address
                    // line becomes its own entry, even a repeated one.
                    streams.put(String.valueOf(streams.size()), new String[] {line, streamTitle});
                    // Clearing the title stops it from carrying over to a later untitled address.
                    streamTitle = null;
                }
            }
            reader.close();
        } finally {
            // The connection is disconnected even when reading throws, before the IOException
            // reaches build().
            connection.disconnect();
        }
        for (String[] stream : streams.values()) {
            // A .pls entry with a Title line but no File line is dropped.
            if (stream[0] != null) {
                // For example, an entry titled "Jazz" whose list names no title gives every stream
                // the title "Jazz".
                String name = (stream[1] == null || stream[1].length() == 0) ? title : stream[1];
                // Every expanded item is typed STREAM, whatever type the entry had, and takes the
                // entry's description.
                items.add(new AudioItem(stream[0], name, description, AudioItemType.STREAM, null, null, null));
            }
        }
    }
}
