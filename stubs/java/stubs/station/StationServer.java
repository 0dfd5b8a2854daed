/*
 * Stand-in for the outside radio servers the app's data names (stations' streams, their status pages,
 * playlist files and downloadable episodes), which can't be had here. It is a small HTTP server on the
 * loopback address that serves the files under one folder (stubs/station by default). Not the app's code.
 * An .mp3 file under live/ is the station's live stream: it is sent in a loop, at its own bitrate, for
 * as long as a listener stays connected. /7.html is the station's SHOUTcast-style status page, made from
 * that state at each request: "current listeners,on air (1/0),peak,maximum,unique listeners,bitrate,song".
 */
package stubs.station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StationServer {
    public static final int DEFAULT_PORT = 8472;
    /** The most listeners the station takes at once; one more is turned away. */
    public static final int MAX_LISTENERS = 32;

    private static final int[] MPEG1_LAYER3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_LAYER3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    private final HttpServer server;
    private final File root;
    private final Set<HttpExchange> listeners = ConcurrentHashMap.newKeySet();
    private int peakListeners;
    private volatile boolean stopped;

    private StationServer(HttpServer server, File root) {
        this.server = server;
        this.root = root;
    }

    /** Serves root's files at http://127.0.0.1:port/ until stop(). */
    public static StationServer start(int port, File root) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StationServer station = new StationServer(http, root);
        http.createContext("/", station::serveFile);
        http.createContext("/live/", station::serveStream);
        http.createContext("/7.html", station::serveStatus);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return station;
    }

    public void stop() {
        stopped = true;
        server.stop(0);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : file.length());
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
        exchange.close();
    }

    private void serveStream(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile() || !file.getName().endsWith(".mp3")
                || "HEAD".equals(exchange.getRequestMethod())) {
            serveFile(exchange);
            return;
        }
        synchronized (this) {
            if (listeners.size() >= MAX_LISTENERS) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            listeners.add(exchange);
            peakListeners = Math.max(peakListeners, listeners.size());
        }
        byte[] audio = Files.readAllBytes(file.toPath());
        int end = hasId3v1(audio) ? audio.length - 128 : audio.length;
        int chunk = Math.max(1, bitrate(audio) * 1000 / 8 / 10);
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        // Only Content-Type is sent, and any Icy-MetaData request header is ignored. Unlike a
        // SHOUTcast server, which adds icy headers and interleaves song titles in the audio when a
        // client asks, this one sends plain MP3 bytes.
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            // A tenth of a second of audio every tenth of a second, from the start again at the end.
            for (int at = 0; !stopped; at = (at + chunk) < end ? at + chunk : 0) {
                out.write(audio, at, Math.min(chunk, end - at));
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // The listener went away (or the station stopped).
        } finally {
            listeners.remove(exchange);
            exchange.close();
        }
    }

    private void serveStatus(HttpExchange exchange) throws IOException {
        File[] streams = new File(root, "live").listFiles(file -> file.isFile() && file.getName().endsWith(".mp3"));
        File stream = null;
        byte[] audio = new byte[0];
        if (streams != null && streams.length > 0) {
            Arrays.sort(streams);
            stream = streams[0];
            audio = Files.readAllBytes(stream.toPath());
        }
        String status;
        synchronized (this) {
            Set<InetAddress> addresses = new HashSet<>();
            for (HttpExchange listener : listeners) {
                addresses.add(listener.getRemoteAddress().getAddress());
            }
            status = listeners.size() + "," + (stream != null ? 1 : 0) + "," + peakListeners + "," + MAX_LISTENERS
                    + "," + addresses.size() + "," + bitrate(audio) + "," + songTitle(stream, audio);
        }
        byte[] page = ("<html><body>" + status + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
        exchange.close();
    }

    /** The bitrate (kbps) in the first MPEG layer III frame header, after any ID3v2 tag; 0 if none. */
    static int bitrate(byte[] audio) {
        int start = 0;
        if (audio.length > 10 && audio[0] == 'I' && audio[1] == 'D' && audio[2] == '3') {
            start = 10 + ((audio[6] & 0x7F) << 21 | (audio[7] & 0x7F) << 14 | (audio[8] & 0x7F) << 7 | (audio[9] & 0x7F));
        }
        for (int i = start; i + 2 < audio.length; i++) {
            int index = (audio[i + 2] >> 4) & 0x0F;
            if ((audio[i] & 0xFF) == 0xFF && (audio[i + 1] & 0xE6) == 0xE2 && index != 0 && index != 15) {
                return ((audio[i + 1] & 0x18) == 0x18 ? MPEG1_LAYER3_KBPS : MPEG2_LAYER3_KBPS)[index];
            }
        }
        return 0;
    }

    /** The title in the stream file's ID3v1 tag, else the file's name without its extension. */
    static String songTitle(File stream, byte[] audio) {
        if (stream == null) {
            return "";
        }
        if (hasId3v1(audio)) {
            String title = new String(audio, audio.length - 125, 30, StandardCharsets.ISO_8859_1).replace('\0', ' ').trim();
            if (!title.isEmpty()) {
                return title;
            }
        }
        String name = stream.getName();
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    private static boolean hasId3v1(byte[] audio) {
        int tag = audio.length - 128;
        return tag >= 0 && audio[tag] == 'T' && audio[tag + 1] == 'A' && audio[tag + 2] == 'G';
    }

    static String contentType(String name) {
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".pls")) return "audio/x-scpls";
        if (name.endsWith(".m3u")) return "audio/x-mpegurl";
        if (name.endsWith(".xml")) return "application/rss+xml";
        if (name.endsWith(".html")) return "text/html";
        return "application/octet-stream";
    }

    /** Runs the stand-in by itself: [port] [folder]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : "stubs/station");
        start(port, folder);
        System.out.println("Station stand-in on http://127.0.0.1:" + port + "/ serving " + folder);
    }
}
