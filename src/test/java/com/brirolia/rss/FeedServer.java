/*
 * Runs a throwaway HTTP server for tests. Paths are registered with a body or a redirect target,
 * and one handler answers every request from those maps. The handler also records each path's
 * latest request headers and its hit count. The maps are concurrent because server threads write
 * them while the test thread reads them. Construct it before use and call close to stop it.
 */
package com.brirolia.rss;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/** Serves feeds and images on 127.0.0.1, on a free port, and records what it was asked. */
public final class FeedServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> redirects = new ConcurrentHashMap<>();
    private final Map<String, Headers> requests = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    public FeedServer() throws IOException {
        // Port 0 lets the system choose a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        // Pass "" to get the base URL that relative links resolve against.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public FeedServer serve(String path, String body) {
        return serve(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serving the same path again replaces the earlier body.
     */
    public FeedServer serve(String path, byte[] body) {
        bodies.put(path, body);
        return this;
    }

    public FeedServer redirect(String path, String location) {
        redirects.put(path, location);
        return this;
    }

    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    /**
     * Only the latest request's headers are kept. The result is null if the path was never
     * requested.
     */
    public Headers request(String path) {
        return requests.get(path);
    }

    /**
     * Encodes a blank RGB image of the given size as PNG bytes.
     */
    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.put(path, exchange.getRequestHeaders());
        hits.merge(path, 1, Integer::sum);
        String location = redirects.get(path);
        byte[] body = bodies.get(path);
        // A redirect takes precedence over a body registered on the same path.
        if (location != null) {
            exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(307, -1);
        } else if (body == null) {
            // A length of -1 sends headers only, with no response body.
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        // Closing the exchange ends the response and frees the connection for the client's next
        // request.
        exchange.close();
    }

    @Override
    public void close() {
        // The zero delay stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }
}
