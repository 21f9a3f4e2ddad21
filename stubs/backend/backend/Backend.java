// Stand-in for the app's backend: the process itself. It serves the
// API methods over HTTP (`GET /<method>?<params>`, `POST` with a form body), the uploaded photos
// under /photos/, and the socket.io events (see Sockets).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Backend {

    /** One API method: whether it needs a uid + token issued here, and what it does. */
    interface Handler {
        /** {@code me} is the signed-in user for methods that need a session, else null. */
        JsonObject handle(Request request, Store.User me) throws Exception;
    }

    static final class Route {
        final boolean needsSession;
        final Handler handler;

        Route(boolean needsSession, Handler handler) {
            this.needsSession = needsSession;
            this.handler = handler;
        }
    }

    /** The parameters of one call, from the query string and a form body, URL-decoded. */
    static final class Request {
        final Map<String, String> params = new HashMap<>();

        /** The raw value, null when not sent. */
        String str(String name) {
            return params.get(name);
        }

        /** The value trimmed, "" when not sent. */
        String text(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        /** The value as an integer, or {@code fallback} when not sent or not a number. */
        int integer(String name, int fallback) {
            try {
                return Integer.parseInt(text(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private Sockets sockets;

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("backend.port", 18080);
        int socketPort = Integer.getInteger("backend.socketPort", 18081);
        final Backend backend = new Backend();
        backend.start(port, socketPort);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("backend ready http=" + backend.http.getAddress().getPort() + " socket=" + socketPort);
        System.out.flush();
    }

    void start(int port, int socketPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String photoBase = "http://127.0.0.1:" + http.getAddress().getPort() + "/photos/";
        new Accounts(store).routes(routes);
        new People(store, photoBase).routes(routes);
        new Chat(store).routes(routes);
        new Notifications(store).routes(routes);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        sockets = new Sockets("127.0.0.1", socketPort);
        sockets.start();
    }

    void stop() {
        if (sockets != null) {
            sockets.stop();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/photos/")) {
                photo(exchange, path.substring("/photos/".length()));
                return;
            }
            Route route = routes.get(path.startsWith("/") ? path.substring(1) : path);
            if (route == null) {
                send(exchange, 404, "application/json; charset=utf-8",
                        gson.toJson(Reply.refused("no such method")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = new Request();
            parse(exchange.getRequestURI().getRawQuery(), request.params);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), request.params);
            }
            JsonObject reply;
            synchronized (store) {
                reply = call(route, request);
            }
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonObject call(Route route, Request request) throws Exception {
        Store.User me = null;
        if (route.needsSession) {
            me = store.session(request.str("uid"), request.str("token"));
            // An inactivated profile has no valid session until it signs in again.
            if (me == null || me.inactive) {
                return Reply.sessionInvalid();
            }
            me.lastActivity = Store.now();
        }
        return route.handler.handle(request, me);
    }

    private void photo(HttpExchange exchange, String file) throws IOException {
        Store.Photo photo;
        synchronized (store) {
            photo = store.photos.get(file);
        }
        if (photo == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "no such photo".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/jpeg", photo.jpeg);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
