// Stand-in for the player API server, which can't be had: a small HTTP server on this machine that
// answers GET requests from a data folder (stubs/player-api) and logs every request.
// A path is served from the file of that name, or from that name plus ".json".
package playerapi;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerApiServer {

    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public PlayerApiServer(File data, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            requests.add(path + (query == null ? "" : "?" + query));
            System.out.println("player-api: " + exchange.getRequestMethod() + " " + requests.get(requests.size() - 1));
            File file = new File(data, path);
            if (!file.isFile()) {
                file = new File(data, path + ".json");
            }
            if (!file.isFile() || !file.getCanonicalPath().startsWith(data.getCanonicalPath())) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String name = file.getName();
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
                    : name.endsWith(".xml") ? "application/rss+xml" : name.endsWith(".html") ? "text/html" : "application/octet-stream");
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public PlayerApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The paths (with their queries) requested so far. */
    public List<String> getRequests() {
        return requests;
    }

    /** Runs the server: PlayerApiServer [data folder] [port]. */
    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : "stubs/player-api");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        new PlayerApiServer(data, port).start();
        System.out.println("player-api: serving " + data + " on port " + port);
    }
}
