package cn.galvavex.mymedbanks.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's API server, which can't be had: the JDK's HttpServer on 127.0.0.1, data in
 * memory seeded from seed.json. Every endpoint answers {"code", "message", "data"}; code 1 is success.
 * Each area registers its paths (AccountApi, ...). Run alone with {@link #main}; tests use {@link #shared}.
 */
public final class ApiServer {
    public static final int PORT = 8080;
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static ApiServer shared;

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    public final Store store = new Store();

    /** One endpoint: reads the request, does the work on the store, answers a reply. */
    interface Handler {
        Reply handle(Req req);
    }

    public ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        AccountApi.register(this);
        ContactApi.register(this);
        MessageApi.register(this);
        WeekApi.register(this);
        ProjectApi.register(this);
        ModuleApi.register(this);
        DailyApi.register(this);
        FteApi.register(this);
        http.start();
    }

    /** The server on {@link #PORT} that tests share, its data reset to the seed. */
    public static synchronized ApiServer shared() throws IOException {
        if (shared == null) {
            shared = new ApiServer(PORT);
        }
        shared.store.reset();
        return shared;
    }

    void route(String path, Handler handler) {
        routes.put("/" + path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Req req = new Req(exchange, store);
            Handler handler = routes.get(exchange.getRequestURI().getPath());
            Reply reply;
            synchronized (store) {
                reply = handler == null ? null : handler.handle(req);
            }
            if (reply == null) {
                status = 404;
                body = ("no such path: " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
                System.err.println("[server] 404 " + exchange.getRequestURI());
            } else if (reply.file != null) {
                type = "application/octet-stream";
                body = reply.file;
            } else if (reply.html != null) {
                type = "text/html; charset=utf-8";
                body = reply.html.getBytes(StandardCharsets.UTF_8);
            } else {
                JsonObject json = new JsonObject();
                json.addProperty("code", reply.code);
                json.addProperty("message", reply.message);
                json.add("data", GSON.toJsonTree(reply.data));
                body = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
            }
            if (req.newSession != null) {
                exchange.getResponseHeaders().add("Set-Cookie", "sid=" + req.newSession + "; Path=/");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the server alone: {@code ApiServer [port]}; prints the seed users. */
    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("API server replacement on http://127.0.0.1:" + server.http.getAddress().getPort() + "/");
        for (JsonObject user : server.store.table("users")) {
            System.out.println("  user " + user.get("phone").getAsString() + " / " + user.get("password").getAsString());
        }
    }
}
