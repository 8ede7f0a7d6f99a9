package portal;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the league portal's API server. Every GET path of RetrofitApi is answered from
 * stubs/portal.json, whose objects nest as the path's segments do; posted device tokens are kept
 * in memory, by token. Prints each request with what it answered or stored.
 * Run on its own: PortalServer PORT, from the project's root.
 */
public class PortalServer {

    public final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();
    private final JsonElement data;
    private final HttpServer server;

    public PortalServer(int port) throws IOException {
        try (FileReader reader = new FileReader("stubs/portal.json")) {
            data = new JsonParser().parse(reader);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2)
                form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
        }
        Object answer = null;
        if (request.equals("POST /api/user_device_tokens")) {
            tokens.put(form.get("device_token"), form);
            answer = form;
        } else if (request.equals("PATCH /api/user_device_tokens/update_user_id")) {
            Map<String, String> record = tokens.get(form.get("device_token"));
            if (record != null) {
                record.put("user_id", form.get("user_id"));
                record.put("member_id", form.get("member_id"));
            }
            answer = record;
        } else if (request.startsWith("GET ")) {
            JsonElement node = data;
            for (String segment : exchange.getRequestURI().getPath().substring(1).split("/"))
                node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(segment) : null;
            answer = node;
        }
        byte[] body = (answer == null ? "{\"error\":\"not found\"}" : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
        System.out.println("portal: " + request + " " + form + " -> " + new String(body, StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("portal: " + new PortalServer(Integer.parseInt(args[0])).url());
    }
}
