// Stand-in for the account cloud and open-API server: a JDK HttpServer on loopback. It serves the
// cloud config naming the account apps it is given, and echoes open-API calls under /open/ that
// carry a bearer token; anything else is an error answer.
package palm.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalServer {
    public final HttpServer server;
    public final List<String> accountApps = new CopyOnWriteArrayList<>();
    public final List<String> configClients = new CopyOnWriteArrayList<>();

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        try {
            if (path.equals("/app/cloud/config")) {
                configClients.add(exchange.getRequestHeaders().getFirst("Client-ID"));
                JSONObject configMap = new JSONObject().put("palm_app_array", new JSONArray(accountApps).toString());
                answer(exchange, 200, new JSONObject().put("cloudClientConfigs", new JSONArray()
                        .put(new JSONObject().put("type", 17).put("configMap", configMap))).toString());
            } else if (!path.startsWith("/open/")) {
                answer(exchange, 404, "no such api: " + path);
            } else if (auth == null || !auth.startsWith("Bearer ")) {
                answer(exchange, 401, "no access token");
            } else {
                answer(exchange, 200, new JSONObject().put("method", exchange.getRequestMethod()).put("path", path)
                        .put("token", auth.substring(7))
                        .put("client", exchange.getRequestHeaders().getFirst("Client-ID"))
                        .put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .toString());
            }
        } catch (Exception e) {
            answer(exchange, 500, String.valueOf(e));
        }
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
