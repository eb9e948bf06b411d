/*
 * Starts a loopback HTTP server whose responses come from a function of the request path, and
 * builds the base URL that tests prefix to their paths.
 */
package org.galvovel.masteriptv;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.Function;

/** An HTTP server on 127.0.0.1 for the tests: each path gets the body the function gives it, or 404 for null. */
final class LocalServer {
    private LocalServer() {
    }

    static HttpServer start(Function<String, byte[]> bodies) throws IOException {
        // Port 0 takes any free port, and base reads the real one back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = bodies.apply(exchange.getRequestURI().getPath());
            // A length of -1 sends no body, used for both the 404 and an empty 200. A length of 0
            // would mean chunked.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
