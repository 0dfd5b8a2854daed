/*
 * Turns one Playlist into a JSON object holding its tracks, info map, modes, owner and save time,
 * and parses that object back. loadFromFile reads the whole file into memory first. It replaces
 * the playlist and timestamp only when every required field parses, so a bad file keeps the
 * earlier values. buildPlaylist hands back whatever playlist the store holds: either a
 * successfully loaded one or the one given to the constructor for saving.
 */
package net.mivorio.dev260045.app472732;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes a playlist as a JSON file in the app's private storage, with the time it was
 * saved. A missing file makes loadFromFile throw FileNotFoundException; a file that is not a
 * playlist leaves the store failed (isFailed) without throwing. Setting taskState to CANCELLED
 * from another thread stops a load; a save always runs to its end.
 */
public class PlaylistStore {
    /**
     * Public and volatile so that another thread can set CANCELLED and the read loop sees it.
     */
    public volatile TaskState taskState = TaskState.PENDING;
    /** Milliseconds since the epoch when the playlist was saved; read back by loadFromFile. */
    public long timestamp;
    private Playlist playlist;
    /**
     * Set when parsing fails and never cleared afterwards.
     */
    private boolean failed;

    public PlaylistStore() {
    }

    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    public boolean isCancelled() {
        return taskState == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return taskState == TaskState.PENDING;
    }

    public boolean isRunning() {
        return taskState == TaskState.RUNNING;
    }

    public boolean isFailed() {
        return failed;
    }

    /** The playlist that loadFromFile read, or the one given to be saved. */
    public Playlist buildPlaylist(Context context) {
        // Null for a store made with no playlist until a load succeeds.
        return playlist;
    }

    public void loadFromFile(Context context, String fileName) throws IOException {
        // A store cancelled before loading opens no file and stays CANCELLED.
        if (isCancelled()) {
            return;
        }
        taskState = TaskState.RUNNING;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // For a missing file, openFileInput throws FileNotFoundException before the try, so that
        // exception leaves the method with taskState still RUNNING.
        InputStream in = context.openFileInput(fileName);
        try {
            byte[] buffer = new byte[8192];
            // Reads 8 KB at a time into memory and stops early on cancel; the check below then
            // discards the partial buffer.
            for (int count = in.read(buffer); count != -1 && !isCancelled(); count = in.read(buffer)) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        if (isCancelled()) {
            return;
        }
        try {
            // The whole text must be one JSON object; an empty or truncated file throws
            // JSONException here and marks the store failed.
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            JSONArray array = json.getJSONArray("tracks");
            List<AudioItem> tracks = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject track = array.getJSONObject(i);
                // optString with a null fallback leaves absent fields null, but type must be
                // present and match an AudioItemType name exactly, or the whole load fails.
                tracks.add(new AudioItem(track.optString("uri", null), track.optString("title", null),
                        track.optString("description", null), AudioItemType.valueOf(track.getString("type")),
                        track.optString("album", null), track.optString("artist", null), track.optString("year", null)));
            }
            Map<String, String> info = new HashMap<String, String>();
            // A missing info object fails the whole load, as a missing tracks array does.
            JSONObject infoJson = json.getJSONObject("info");
            for (Iterator<String> names = infoJson.keys(); names.hasNext();) {
                String name = names.next();
                info.put(name, infoJson.getString(name));
            }
            Playlist loaded = new Playlist(json.optString("id", null), json.optString("title", null), tracks, info);
            // loadMode and owner are optional, while playlistMode, repeatMode and timestamp must
            // be present.
            loaded.loadMode = Playlist.valueOf(PlaylistLoadMode.class, json.optString("loadMode", null));
            loaded.ownerClassName = json.optString("owner", null);
            loaded.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
            loaded.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            // timestamp and playlist change only here, after everything has parsed, so a failed
            // load keeps both earlier values.
            timestamp = json.getLong("timestamp");
            playlist = loaded;
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            failed = true;
        }
        // A cancel that arrives after parsing leaves CANCELLED in place rather than FINISHED, but
        // the parsed playlist is still kept.
        if (!isCancelled()) {
            taskState = TaskState.FINISHED;
        }
    }

    public void saveToFile(Context context, String fileName) throws IOException {
        // A save overwrites any CANCELLED that was set earlier.
        taskState = TaskState.RUNNING;
        // One clock reading goes both into the file and, after the write, into timestamp, so the
        // two always match.
        long now = System.currentTimeMillis();
        byte[] text;
        try {
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.getTracks()) {
                // JSONObject.put with a null value removes the name, so a null getter result
                // leaves the key out; loadFromFile's optString then reads it back as null.
                tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getTrackType().name())
                        .put("album", item.getAlbum()).put("artist", item.getArtist()).put("year", item.getYear()));
            }
            JSONObject json = new JSONObject().put("timestamp", now).put("id", playlist.getId())
                    .put("title", playlist.getTitle()).put("info", new JSONObject(playlist.info))
                    .put("loadMode", playlist.loadMode == null ? null : playlist.loadMode.name())
                    .put("owner", playlist.ownerClassName).put("playlistMode", playlist.getPlaylistMode().name())
                    .put("repeatMode", playlist.repeatMode.name()).put("tracks", tracks);
            // The whole document is encoded before the file is opened, so a JSON error never
            // truncates an existing file.
            text = json.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            // Wrapped so that callers handle a single IOException type for both encoding and
            // writing.
            throw new IOException(e);
        }
        OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            out.write(text);
        } finally {
            out.close();
        }
        // timestamp moves only after a successful write.
        timestamp = now;
        taskState = TaskState.FINISHED;
    }
}
