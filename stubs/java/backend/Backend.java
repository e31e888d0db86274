// Replacement for the app's backend (apps-backend.example), which cannot be reached here: a small HTTP server
// on loopback, on a free port, serving the two paths of Api.kt and the icons from a data folder:
//   GET /api/app/api/ref/likeaboss-495/  ->  ads.json (the ad ids, Anuncios' fields)
//   GET /api/app/api/sort.php            ->  apps.json ({"ey":[{"icon":...,"name":...,"url":...}]})
//   GET /icons/NAME                      ->  icons/NAME
// and 404 for anything else. In the JSON files, {backend} stands for this server's base URL.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Backend {
    private final HttpServer server;
    private final File data;

    private Backend(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Backend start(File data) throws IOException {
        return new Backend(data);
    }

    /** The base URL that the app's backend.url setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = null;
        boolean json = true;
        if (path.equals("/api/app/api/ref/likeaboss-495/")) {
            file = new File(data, "ads.json");
        } else if (path.equals("/api/app/api/sort.php")) {
            file = new File(data, "apps.json");
        } else if (path.matches("/icons/[\\w.-]+")) {
            file = new File(data, path.substring(1));
            json = false;
        }
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (json) {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            body = new String(body, StandardCharsets.UTF_8).replace("{backend}", base).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", json ? "application/json" : "image/png");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
