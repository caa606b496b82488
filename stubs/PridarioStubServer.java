// Stand-in for the app's two servers, which can't be had here: the update manifest server
// (GET /android/update.json) and the analytics server (POST /api/track/log). Loopback only.
// Run: java stubs/PridarioStubServer.java <port> <update.json>
package cc.pridario.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PridarioStubServer implements AutoCloseable {
    private final HttpServer server;
    private final Path updateFile;
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** Port 0 picks a free port. The update file is read on every request; a missing file answers 404. */
    public PridarioStubServer(int port, Path updateFile) throws IOException {
        this.updateFile = updateFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/android/update.json", this::update);
        server.createContext("/api/track/log", this::track);
        server.start();
    }

    public String updateUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/android/update.json";
    }

    public String analyticsUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/track/log";
    }

    /** The event bodies received so far, oldest first. */
    public List<String> events() {
        return List.copyOf(events);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void update(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("GET") || !Files.isRegularFile(updateFile)) {
            respond(exchange, 404, new byte[0]);
        } else {
            respond(exchange, 200, Files.readAllBytes(updateFile));
        }
    }

    private void track(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            respond(exchange, 405, new byte[0]);
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        events.add(body);
        System.out.println("event: " + body);
        respond(exchange, 200, new byte[0]);
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        PridarioStubServer stub = new PridarioStubServer(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("update manifest: " + stub.updateUrl());
        System.out.println("analytics: " + stub.analyticsUrl());
    }
}
