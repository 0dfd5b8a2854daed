/*
 * Runs one tag lookup per task. doInBackground picks a data source by scheme, reads six fields
 * with MediaMetadataRetriever and builds a TrackInfo; onPostExecute hands it to the listener on
 * the main thread. onCancelled clears the listener, and onPostExecute checks both that and
 * isCancelled, so a cancelled lookup never reports.
 */
package net.mivorio.dev260045.app472732;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track that is a file: a local path or an http(s) address. The result reaches
 * the listener only if the task was not cancelled; a track that can't be read gives TrackInfo.empty().
 */
final class FileInfoTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask {
    private TrackInfoListener listener;

    FileInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        // Only the first argument is used; with none, this throws outside the try.
        String uri = uris[0];
        // The retriever is closed on every path, and an IOException from closing lands in the same
        // catch.
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            // Remote addresses use the overload that takes a header map, here empty; anything else
            // is treated as a local path.
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new MediaMetadataBuilder()
                    .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Any failure, such as an unreadable source, still gives the listener an answer, an
            // empty TrackInfo.
            return TrackInfo.empty();
        }
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onTrackInfoLoaded(trackInfo);
        }
    }
}
