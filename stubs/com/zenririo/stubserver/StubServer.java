/*
 * Stand-in for the app's backend (every JApi URL under JApi.ROOT_URL): a small HTTP server on
 * 127.0.0.1 that answers each path with the file <dataDir>/<path>.json (or <path>.html; a list's
 * page N with <path>.pageN.json where there is one), reads query strings and form, multipart or
 * JSON bodies, and prints every request to stdout.
 *
 *   java -cp target/classes com.zenririo.stubserver.StubServer 8099 stubs/api     (port 0 = a free port)
 *
 * Tests start it with start(0, dir), point the app at it with System property api.root, and through
 * current() look at requests() and bring their own data with answer(path, json).
 */
package com.zenririo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {
    /** The headers ZenriRioHeadInterceptor adds to every call. */
    public static final String[] APP_HEADERS = {"auth", "version", "isAndroid", "send", "multipleSend", "mold"};

    /** One call as the server saw it. Uploaded files appear in params as "file:NAME (N bytes)". */
    public static final class Request {
        public final String method, path;
        public final Map<String, String> headers = new LinkedHashMap<>(), params = new LinkedHashMap<>();
        Request(String method, String path) { this.method = method; this.path = path; }
        public String param(String name) { return params.get(name); }
        @Override public String toString() { return method + " " + path + " " + headers + " " + params; }
    }

    private static StubServer running;
    private final HttpServer server;
    private final File dir;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    private StubServer(int port, File dataDir) throws IOException {
        dir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, new File(args.length > 1 ? args[1] : "stubs/api"));
        System.out.println("stub server on http://127.0.0.1:" + port + " answering from " + running.dir.getAbsolutePath());
    }

    /** Starts the server (port 0 = a free one) in place of a running one and returns the bound port. */
    public static synchronized int start(int port, File dataDir) throws IOException {
        stop();
        running = new StubServer(port, dataDir);
        return running.port();
    }

    public static synchronized void stop() {
        if (running != null) running.server.stop(0);
        running = null;
    }

    /** The running server, or null. */
    public static synchronized StubServer current() { return running; }

    public int port() { return server.getAddress().getPort(); }

    /** Forgets the recorded requests and the tests' own answers. */
    public void reset() {
        answers.clear();
        requests.clear();
    }

    /** Answers `path` (e.g. "/v1/user/login") with `json` instead of the data file; null drops the override. */
    public void answer(String path, String json) {
        if (json == null) answers.remove(path); else answers.put(path, json);
    }

    /** Every request since start or reset, oldest first. */
    public List<Request> requests() { return requests; }

    /** The latest request to `path`, or null. */
    public Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) if (requests.get(i).path.equals(path)) return requests.get(i);
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        Request r = new Request(ex.getRequestMethod(), path);
        for (String h : APP_HEADERS) {
            String v = ex.getRequestHeaders().getFirst(h);
            if (v != null) r.headers.put(h, v);
        }
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        try {
            if (type.startsWith("multipart/")) multipart(body, type.substring(type.indexOf("boundary=") + 9), r.params);
            else if (text.startsWith("{")) new Json(text).object(r.params);
            else form(text, r.params);
        } catch (RuntimeException unreadable) {
            r.params.put("body", text);
        }
        requests.add(r);

        String answer = answers.get(path), contentType = "application/json; charset=utf-8";
        File json = new File(dir, path + ".json"), html = new File(dir, path + ".html"), page = new File(dir, path + ".page" + r.param("page") + ".json");
        int status = 200;
        if (answer != null) { /* a test's own answer */ }
        else if (path.contains("..")) { status = 404; answer = notFound(path); }
        else if (page.isFile()) answer = Files.readString(page.toPath());
        else if (json.isFile()) answer = Files.readString(json.toPath());
        else if (html.isFile()) { answer = Files.readString(html.toPath()); contentType = "text/html; charset=utf-8"; }
        else { status = 404; answer = notFound(path); }
        System.out.println("[stub] " + r + " -> " + status);

        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static String notFound(String path) {
        return "{\"code\":\"404\",\"msg\":\"no stub data for " + path + "\",\"data\":{}}";
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Parts split as Latin-1 (byte for byte), text values decoded back as UTF-8. */
    private static void multipart(byte[] body, String boundary, Map<String, String> into) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), value = part.substring(split + 4).replaceAll("\r\n$", "");
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name == null) continue;
            into.put(name, file != null ? "file:" + file + " (" + value.length() + " bytes)"
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    /** Reads a JSON object's top-level members: strings unescaped, anything else as its JSON text. */
    private static final class Json {
        private final String s;
        private int i;
        Json(String s) { this.s = s; }

        void object(Map<String, String> into) {
            i = 1;
            while (true) {
                skip();
                if (i >= s.length() || s.charAt(i) == '}') return;
                if (s.charAt(i) == ',') { i++; continue; }
                String key = string();
                skip(); i++; skip(); // ':'
                into.put(key, s.charAt(i) == '"' ? string() : raw());
            }
        }

        private void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private String string() {
            StringBuilder b = new StringBuilder();
            for (i++; s.charAt(i) != '"'; i++) {
                char c = s.charAt(i);
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(++i);
                switch (c) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                    default: b.append(c);
                }
            }
            i++;
            return b.toString();
        }

        /** A number, literal, object or array, up to the next top-level ',' or '}'. */
        private String raw() {
            int from = i, depth = 0;
            for (; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"') { string(); i--; }
                else if (c == '{' || c == '[') depth++;
                else if (c == '}' || c == ']') { if (depth-- == 0) break; }
                else if (c == ',' && depth == 0) break;
            }
            return s.substring(from, i).trim();
        }
    }
}
