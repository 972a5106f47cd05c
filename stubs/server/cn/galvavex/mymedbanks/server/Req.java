/*
 * Parses one HTTP exchange into text params and uploaded files, and links it to the sign-in state
 * held in the Store. The constructor reads the query string first and then the body, as multipart
 * or as a urlencoded form, so a body field replaces a query param of the same name. If several
 * sid= cookies are sent, the last one is kept. user() first tries the username param against
 * Store.signedIn, then falls back to the session cookie. signIn() writes a fresh UUID session into
 * the shared Store maps and leaves its id in newSession.
 */
package cn.galvavex.mymedbanks.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** One request: its query and form (urlencoded or multipart) params, uploaded files and session. */
final class Req {
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private final Store store;
    private final String sid;
    String newSession;

    Req(HttpExchange exchange, Store store) throws IOException {
        this.store = store;
        parseForm(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String found = null;
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("sid=")) {
                    found = part.trim().substring(4);
                }
            }
        }
        sid = found;
    }

    String get(String key) {
        return params.get(key);
    }

    String get(String key, String fallback) {
        String value = params.get(key);
        return value == null || value.isEmpty() ? fallback : value;
    }

    int getInt(String key, int fallback) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The signed-in user: the one named by {@code username} if signed in, else the session's. */
    JsonObject user() {
        String name = params.get("username");
        if (name != null && store.signedIn.contains(name)) {
            return store.userByPhone(name);
        }
        String phone = sid == null ? null : store.sessions.get(sid);
        return phone == null || !store.signedIn.contains(phone) ? null : store.userByPhone(phone);
    }

    /** Signs the user in and opens a session cookie for this client. */
    void signIn(JsonObject user) {
        String phone = user.get("phone").getAsString();
        newSession = UUID.randomUUID().toString();
        store.sessions.put(newSession, phone);
        store.signedIn.add(phone);
    }

    private void parseForm(String form) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            String name = between(headers, "name=\"", "\"");
            if (headers.contains("filename=\"")) {
                files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String text, String start, String end) {
        int from = text.indexOf(start);
        return from < 0 ? null : text.substring(from + start.length(), text.indexOf(end, from + start.length()));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
