/*
 * Runs the three track-info AsyncTasks against real inputs. StreamMetadataTask reads a live
 * StationServer on a free port. MetadataLoader reads an asset descriptor whose metadata is seeded
 * into ShadowMediaMetadataRetriever, and FileInfoTask reads a source seeded to throw. Each
 * callback stores its result in a one-element array. finish waits for the background work, then
 * idles the main looper so the result has been delivered before the assertions. The failure cases
 * check by identity that the shared empty objects come back.
 */
package net.mivorio.dev260045.app472732;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import stubs.station.StationServer;

/** The track-info loaders as dialog 3 starts them: one execute, the result on the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoLoadersTest {
    /**
     * The clip the station streams from its live folder; the asset test opens the same file.
     */
    private static final File CLIP = new File("stubs/station/live/station.mp3");

    /** A port of its own, so that a station another run keeps on the default port changes nothing here. */
    private final int port = freePort();
    private final String stream = "http://127.0.0.1:" + port + "/live/station.mp3";
    private StationServer station;

    @After
    public void stopStation() {
        // Only the live-status test starts a station, so the field may still be null here.
        if (station != null) {
            station.stop();
        }
    }

    @Test
    public void streamStatusIsTheStationsLiveState() throws Exception {
        station = StationServer.start(port, new File("stubs/station"));
        StreamMetadata[] received = new StreamMetadata[1];
        try (InputStream player = new URL(stream).openStream()) {
            // Holding a player connection open and reading one byte makes the server count this
            // client as a listener before the status is fetched, which gives the 1s asserted
            // below.
            player.read();
            finish(new StreamMetadataTask(metadata -> received[0] = metadata).execute(stream));
        }
        StreamMetadata status = received[0];
        assertEquals(1, status.getOnlineStatus());
        assertEquals(1, status.getCurrentListeners());
        assertEquals(1, status.getUniqueListeners());
        assertEquals(1, status.getPeakListeners());
        // The bitrate and song title come from the clip file itself, read by the server at each
        // status request.
        assertEquals(StationServer.MAX_LISTENERS, status.getMaxListeners());
        assertEquals(32, status.getBitrate());
        assertEquals("Station Stand-in Jingle", status.getSongTitle());
    }

    @Test
    public void unreachableStationGivesTheSharedEmptyStatus() throws Exception {
        StreamMetadata[] received = new StreamMetadata[1];
        // No station runs in this test, so nothing answers on this port and the task must fall
        // back to StreamMetadata.empty().
        finish(new StreamMetadataTask(metadata -> received[0] = metadata).execute(stream));
        assertSame(StreamMetadata.empty(), received[0]);
    }

    @Test
    public void assetDetailsTakeTheAlbumArtistWhenThereIsNoArtist() throws Exception {
        AssetFileDescriptor asset = new AssetFileDescriptor(
                ParcelFileDescriptor.open(CLIP, ParcelFileDescriptor.MODE_READ_ONLY), 0, CLIP.length());
        // The key must match what the retriever is given for this asset: the same file descriptor,
        // offset 0 and the clip's full length.
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), 0, CLIP.length());
        // No artist key is seeded, only album artist, album and year, so the loader's artist must
        // come from the album artist.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Local Stand-in");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Jingles");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        TrackInfo[] received = new TrackInfo[1];
        finish(new MetadataLoader(trackInfo -> received[0] = trackInfo).execute(asset));
        assertEquals("Local Stand-in", received[0].getArtist());
        assertEquals("Jingles", received[0].getAlbum());
        assertEquals("2024", received[0].getYear());
    }

    @Test
    public void unreadableFileGivesTheEmptyTrackInfo() throws Exception {
        String file = "http://127.0.0.1:" + port + "/missing.mp3";
        // Seeding an exception for this exact URL makes the shadow retriever throw when
        // FileInfoTask sets it as the data source, so no server is needed.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(file), new IllegalArgumentException(file));
        TrackInfo[] received = new TrackInfo[1];
        finish(new FileInfoTask(trackInfo -> received[0] = trackInfo).execute(file));
        assertSame(TrackInfo.empty(), received[0]);
    }

    private static int freePort() {
        // Port 0 makes the system pick a free port; closing the socket frees that port for the
        // station to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        // get blocks up to 20 s for the background work and throws TimeoutException if that takes
        // longer; idle then drains the main looper, where the result reaches the callback.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
