/*
 * AsyncTask that reads tag metadata from the first AssetFileDescriptor in the background and
 * passes the resulting TrackInfo to a listener when done. Cancelling drops the listener, and
 * onPostExecute also checks isCancelled, so a cancelled load does not reach the listener.
 */
package net.mivorio.dev260045.app472732;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoader extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements TrackInfoTask {
    private TrackInfoListener listener;

    public MetadataLoader(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final TrackInfo doInBackground(AssetFileDescriptor... params) {
        return extractMetadata(params);
    }

    @Override
    protected final void onPostExecute(TrackInfo trackInfo) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onTrackInfoLoaded(trackInfo);
        }
    }

    private static TrackInfo extractMetadata(AssetFileDescriptor[] descriptors) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        // Only the first descriptor is used; a null one, or a runtime failure while reading, falls
        // through to TrackInfo.empty().
        if (descriptors[0] != null) {
            try {
                metaRetriever.setDataSource(descriptors[0].getFileDescriptor(), descriptors[0].getStartOffset(), descriptors[0].getLength());
                // Artist uses the second key passed when the first yields null; the other fields
                // take the extracted strings as they are, null included.
                return new MediaMetadataBuilder().title(metaRetriever.extractMetadata(7)).artist(metaRetriever.extractMetadata(2) != null ? metaRetriever.extractMetadata(2) : metaRetriever.extractMetadata(13)).album(metaRetriever.extractMetadata(1)).year(metaRetriever.extractMetadata(8)).duration(metaRetriever.extractMetadata(9)).genre(metaRetriever.extractMetadata(6)).build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException re) {
                re.printStackTrace();
            } finally {
                // Whenever setDataSource was attempted, release runs in finally on both the
                // success return and the failure path, before either result is returned.
                try {
                    metaRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }
}
