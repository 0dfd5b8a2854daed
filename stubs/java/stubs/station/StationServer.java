/*
 * Stand-in for the outside radio servers the app's data names (stations' streams, their status pages,
 * playlist files and downloadable episodes), which can't be had here. It is a small HTTP server on the
 * loopback address that serves the files under one folder (stubs/station by default). Not the app's code.
 */
package stubs.station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public final class StationServer {
    public static final int DEFAULT_PORT = 8472;

    private final HttpServer server;
    private final File root;

    private StationServer(HttpServer server, File root) {
        this.server = server;
        this.root = root;
    }

    /** Serves root's files at http://127.0.0.1:port/ until stop(). */
    public static StationServer start(int port, File root) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StationServer station = new StationServer(http, root);
        http.createContext("/", station::serveFile);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return station;
    }

    public void stop() {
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
