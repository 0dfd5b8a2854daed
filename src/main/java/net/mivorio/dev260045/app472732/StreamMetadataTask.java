package net.mivorio.dev260045.app472732;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's station status. The status page is the SHOUTcast one on the stream's own
 * host and port, /7.html: "current,status,peak,max,unique,bitrate,song title" inside html tags.
 * Anything that can't be read gives the shared StreamMetadata.empty(); a cancelled task calls no one.
 */
final class StreamMetadataTask extends AsyncTask<String, Void, StreamMetadata> implements TrackInfoTask {
    private static final int TIMEOUT_MILLIS = 10000;

    private StreamMetadataListener listener;

    StreamMetadataTask(StreamMetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
    }

    @Override
    protected StreamMetadata doInBackground(String... streamUrls) {
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(streamUrls[0]);
            URL status = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) status.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Such servers hand the audio itself, not the page, to clients that are not browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return StreamMetadata.empty();
            }
            return parseStatus(readBody(connection.getInputStream()));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return StreamMetadata.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onStreamInfoReceived(metadata);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        try (InputStream body = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = body.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * The song title is last and may itself hold commas. A page without seven fields or with a
     * number that isn't one throws, so it gives StreamMetadata.empty() above.
     */
    private static StreamMetadata parseStatus(String page) {
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        return new StreamMetadata(toInt(fields[0]), toInt(fields[1]), toInt(fields[2]), toInt(fields[3]),
                toInt(fields[4]), toInt(fields[5]), fields[6].trim());
    }

    private static int toInt(String field) {
        return Integer.parseInt(field.trim());
    }
}
