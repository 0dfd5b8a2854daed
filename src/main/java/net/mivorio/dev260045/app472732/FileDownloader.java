/*
 * Runs queued file downloads one at a time on the background worker thread and reports each one
 * through DOWNLOADING, PROGRESS, DOWNLOADED, ERROR and CANCELLED broadcasts keyed by the source
 * URL. onStartCommand runs on the main thread before an intent is queued, so a CANCEL request can
 * flag the running download at once. onHandleIntent later ignores the queued cancel. For each
 * download request, onHandleIntent reads the extras, calls downloadFile, and then checks the
 * shared cancelled flag to choose the final broadcast. The fields cancelled, sourceUrl and task
 * are shared between the main thread and the worker.
 */
package net.mivorio.dev260045.app472732;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Set from the main thread by a cancel request or onDestroy, and read by the worker after
     * downloadFile returns; volatile makes the main-thread write visible to the worker.
     */
    private volatile boolean cancelled;
    /**
     * URL of the intent the worker is handling now; cancel requests compare their FROM_URI against
     * it.
     */
    private volatile String sourceUrl;
    /**
     * Task of the current download, kept in a field so the main thread can set its cancelled flag
     * while the worker is writing.
     */
    DownloadTask task;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file on success, or the existing file when overwrite is false. Returns
     * null on null arguments or on any IOException, and broadcasts ERROR in the IOException case.
     */
    private File downloadFile(String urlStr, String toPath, String acceptHeader,
                              Collection<String> unacceptableMimeTypes, boolean overwrite) {
        File toFile;
        if(urlStr == null || toPath == null)
            return null;
        toFile = new File(toPath);
        if(toFile.isDirectory()) {
            String filename = URLUtil.guessFileName(urlStr, null, null);
            if (filename == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            toFile = new File(toFile, filename);
        }
        // Nothing is fetched and no DOWNLOADING is broadcast here, yet onHandleIntent still
        // reports DOWNLOADED for this file.
        if(!overwrite && toFile.exists()) {
            // Just return toFile
            return toFile;
        }
        WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (lock != null) {
                // Non-reference-counted, so the single release in finally frees the lock however
                // many acquires happened.
                lock.setReferenceCounted(false);
                try {
                    lock.acquire();
                } catch (UnsupportedOperationException e) {
                    // A failed acquire is only logged; the download proceeds without the lock.
                    e.printStackTrace();
                }
            }
            String fromUri = urlStr;
            String toPath2 = toFile.getAbsolutePath();
            Intent intent = new Intent();
            intent.setAction("net.mivorio.dev260045.app472732.FileDownloader.broadcast.DOWNLOADING");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", fromUri);
            intent.putExtra("net.mivorio.dev260045.app472732.extra.TO_PATH", toPath2);
            // DOWNLOADING is sent before the connection opens, so receivers can get ERROR right
            // after it.
            sendBroadcast(intent);

            task = new DownloadTask(this, urlStr);
            if (urlStr == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }

            HttpURLConnection conn =
                    HttpDownloads.openConnection(urlStr, acceptHeader, null, 30000, 60000);
            if (conn != null) {
                // A null list disables content-type filtering.
                if (unacceptableMimeTypes == null ||
                        !HttpDownloads.isUnacceptableContentType(conn, unacceptableMimeTypes)) {
                    HttpDownloads.writeToFile(conn, toFile, task);
                }
                else {
                    // FileNotFoundException is an IOException, so this lands in the catch below
                    // and becomes an ERROR broadcast carrying this message.
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            broadcastError(urlStr, e.getMessage());
            return null;
        } finally {
            // Runs on every exit path, including the error return, so the lock is never left held.
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        }

        return toFile;
    }

    private void broadcastCancelled(String urlStr) {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev260045.app472732.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", urlStr);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    private void broadcastError(String urlStr, String errorMsg) {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev260045.app472732.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", urlStr);
        intent.putExtra("net.mivorio.dev260045.app472732.extra.ERROR_MESSAGE", errorMsg);
        sendBroadcast(intent);
    }

    final void broadcastProgress(String urlStr, long bytesTransferred, long totalBytes) {
        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev260045.app472732.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", urlStr);
        intent.putExtra("net.mivorio.dev260045.app472732.extra.PROGRESS_BYTES", bytesTransferred);
        intent.putExtra("net.mivorio.dev260045.app472732.extra.TOTAL_BYTES", totalBytes);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Flags the running download so the worker and its task stop treating it as active when
        // the service is torn down.
        cancelled = true;
        if (task != null) {
            task.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL is queued only so that the service stops once the queue is done; the downloads
        // queued behind the cancelled one still run.
        if ("net.mivorio.dev260045.app472732.FileDownloader.action.CANCEL".equals(intent.getAction()))
            return;
        // Reset for each intent, so a cancel that arrived while this intent waited in the queue is
        // cleared here and does not apply.
        cancelled = false;
        sourceUrl = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FROM_URI");
        String toPath = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("net.mivorio.dev260045.app472732.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true when the extra is absent.
        boolean overwrite = intent.getBooleanExtra("net.mivorio.dev260045.app472732.extra.OVERWRITE", true);
        if(sourceUrl == null || toPath == null) {
            // FROM_URI in this ERROR may be null when the URL itself was missing.
            broadcastError(sourceUrl, getString(R.string.error_invalid_parameters));
            return;
        }
        File downloadedFile = downloadFile(sourceUrl, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
        // Cancellation wins over DOWNLOADED even when a file came back; downloadFile may already
        // have sent ERROR before this.
        if(cancelled) {
            broadcastCancelled(sourceUrl);
            return;
        }
        if(downloadedFile != null) {
            boolean autoPlay = intent.getBooleanExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", false);
            String fromUri = sourceUrl;
            String toPath2 = downloadedFile.getAbsolutePath();
            Intent intent1 = new Intent();
            intent1.setAction("net.mivorio.dev260045.app472732.FileDownloader.broadcast.DOWNLOADED");
            intent1.addCategory(Intent.CATEGORY_DEFAULT);
            intent1.putExtra("net.mivorio.dev260045.app472732.extra.FROM_URI", fromUri);
            intent1.putExtra("net.mivorio.dev260045.app472732.extra.TO_PATH", toPath2);
            intent1.putExtra("net.mivorio.dev260045.app472732.extra.AUTOPLAY", autoPlay);
            sendBroadcast(intent1);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service.
        if(intent != null) {
            String action = intent.getAction();
            if(action != null && action.equals("net.mivorio.dev260045.app472732.FileDownloader.action.CANCEL")) {
                String uri = intent.getStringExtra("net.mivorio.dev260045.app472732.extra.FROM_URI");
                // A cancel without a URI cancels whatever is currently downloading
                if (uri == null
                        || (uri.length() > 0 && uri.equals(sourceUrl))) {
                    // Only an exact, non-empty match with the current URL counts. An empty
                    // FROM_URI cancels nothing, while a missing one cancels whatever is running.
                    // The worker may broadcast CANCELLED a second time when the download returns.
                    cancelled = true;
                    if (task != null) {
                        task.cancelled = true;
                    }
                    broadcastCancelled(sourceUrl);
                }
            }
        }
        // Every intent, including the cancel, is passed on to be queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
