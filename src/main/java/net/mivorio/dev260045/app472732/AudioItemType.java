/*
 * Decides how AudioService opens a track and whether it may be cached: ASSET goes through the
 * asset manager, STREAM and FILE are opened by URI, and only FILE goes through the audio cache.
 */
package net.mivorio.dev260045.app472732;

import java.util.Locale;

/**
 * What kind of track an AudioItem is. It comes from the item's entry in a screen's
 * RadioNNNNNN_track_types array, whose tokens are the constants' names in lower case:
 * "stream" is a live stream played from its URL and never downloaded; "asset" is a file bundled
 * with the app, whose track_files entry is relative to the playlist's asset folder
 * (Playlist.getAssetFolder()); "file" is any other recording, fetched by its URI and cacheable.
 * A missing or unknown token counts as "file".
 * A "stream" entry whose file is a .pls or .m3u link makes the playlist expandable: expanding
 * fetches that list and puts one stream item per address in it (see PlaylistBuilder).
 */
public enum AudioItemType {
    STREAM, ASSET, FILE;

    public boolean isLiveStream() {
        return this == STREAM;
    }

    static AudioItemType fromToken(String token) {
        for (AudioItemType type : values()) {
            // The token is trimmed and both sides are lower-cased in Locale.US, so " Stream " and
            // "STREAM" give STREAM on every device locale; null matches no name and falls through
            // to FILE.
            if (type.name().toLowerCase(Locale.US).equals(token == null ? "" : token.trim().toLowerCase(Locale.US))) {
                return type;
            }
        }
        return FILE;
    }
}
