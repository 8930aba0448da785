package com.BrariTra.george_wassouf_2020;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;

/**
 * The tests' HTTP server on 127.0.0.1: /audio/* answers audio/mpeg, /slow/* sends half its body
 * then waits two seconds, /html answers text/html, anything else 404.
 */
final class TrackServer implements AutoCloseable {
    static final int SIZE = 64 * 1024;
    /** Released when a /slow/ answer has sent its first half. */
    final Semaphore halfSent = new Semaphore(0);
    private final HttpServer server;

    TrackServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean audio = path.startsWith("/audio/") || path.startsWith("/slow/");
            if (!audio && !path.equals("/html")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", audio ? "audio/mpeg" : "text/html");
            // The full length is declared first, so after half a slow body the client sees the
            // response as unfinished, not ended.
            exchange.sendResponseHeaders(200, SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[SIZE / 2]);
                // The flush puts the first 32 KiB on the wire before the release and the sleep.
                out.flush();
                if (path.startsWith("/slow/")) {
                    halfSent.release();
                    Thread.sleep(2000);
                }
                out.write(new byte[SIZE / 2]);
            } catch (IOException | InterruptedException e) {
                // the client stopped reading
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // Stops without waiting for exchanges still in progress.
        server.stop(0);
    }
}
