// Stand-in replacement server for the app's backend (stubs/server): HTTP plumbing, routing of
// index/<controller>/<action>, form and multipart parsing, and the files, images and pages it serves
// (with HTTP Range; download files at a set rate for a slow link).
// Run: java -cp <classes>:<gson jar> com.g925.server.StubServer [port]
package com.g925.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final int DEFAULT_PORT = 8925;

    /** A request's parameters (query, form or multipart fields) and uploaded files. */
    static class Req {
        final Map<String, String> params = new HashMap<>();
        final List<String[]> fileNames = new ArrayList<>();
        final List<byte[]> files = new ArrayList<>();

        String str(String name) {
            return params.getOrDefault(name, "").trim();
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(str(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** An answer {"code":..,"data":..}; http is the HTTP status. */
    record Reply(int http, int code, Object data) {
        static Reply ok(Object data) {
            return new Reply(200, 200, data);
        }

        static Reply info(String info) {
            return ok(Store.obj("info", info));
        }

        static Reply fail(String info) {
            return new Reply(200, 401, Store.obj("info", info));
        }
    }

    interface Api {
        Reply call(Req r) throws Exception;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();
    private final Path uploads;
    final Store store;
    private volatile int versionCode = 1;
    private volatile boolean forceUpdate;
    private volatile int linkRate;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://localhost:" + http.getAddress().getPort() + "/";
        store = new Store(dataFile(), base);
        uploads = Files.createTempDirectory("g925-uploads");
        new PersonApi(store, routes, uploads);
        new HomeApi(store, routes);
        new ChatApi(store, routes);
        for (Store.Game g : store.data.games) {
            if (!"3".equals(g.type)) cache.put("files/game" + g.id + ".apk", bytes(g.id, 32 * 1024 + g.id * 1000));
            if (g.trailer) cache.put("files/game" + g.id + ".mp4", mp4(g.id));
        }
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1 at the port (0: any free one); URLs it returns use http://localhost:port/. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        File[] files = uploads.toFile().listFiles();
        if (files != null) for (File f : files) f.delete();
        uploads.toFile().delete();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last SMS code "sent" to this phone (also printed to stdout), null when none is pending. */
    public String lastCode(String mobile) {
        synchronized (store) {
            return store.codes.get(mobile);
        }
    }

    /** Sends download files (files/) at this many KB a second, as a slow link does; 0 (default): at once. */
    public void setLinkRate(int kbPerSecond) {
        linkRate = kbPerSecond;
    }

    /** The version code offered by index/api/android_ver.json (default 1). */
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("[g925] replacement server listening on " + s.store.base);
    }

    private static File dataFile() {
        String name = System.getProperty("g925.store", "stubs/server/data/store.json");
        if (new File(name).isAbsolute()) return new File(name);
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, name);
            if (f.isFile()) return f;
        }
        return new File(name);
    }

    private static byte[] bytes(long seed, int size) {
        byte[] b = new byte[size];
        new Random(seed).nextBytes(b);
        return b;
    }

    /** A tiny MP4 container: its file type box, then a media data box of made bytes. */
    private static byte[] mp4(long seed) {
        byte[] b = bytes(seed, 4 * 1024);
        byte[] head = "\0\0\0\u0018ftypisom\0\0\u0002\0isommp41\0\0\u000f\u00e8mdat".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, b, 0, head.length);
        return b;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").substring(1);
            if (path.equals("index/api/android_ver.json")) {
                send(ex, 200, GSON.toJson(update()), JSON);
            } else if (path.startsWith("index/")) {
                api(ex, path.substring(6));
            } else if (path.startsWith("img/") && path.matches("img/[\\w-]+\\.png")) {
                sendBytes(ex, cache.computeIfAbsent(path, k -> png(k.substring(4, k.length() - 4))), "image/png", 0);
            } else if (path.startsWith("files/") && cache.containsKey(path)) {
                sendBytes(ex, cache.get(path), path.endsWith(".mp4") ? "video/mp4" : "application/vnd.android.package-archive", linkRate);
            } else if (path.matches("upload/[\\w.]+") && uploads.resolve(path.substring(7)).toFile().isFile()) {
                String type = Files.probeContentType(uploads.resolve(path.substring(7)));
                sendBytes(ex, Files.readAllBytes(uploads.resolve(path.substring(7))), type == null ? "application/octet-stream" : type, 0);
            } else if (path.matches("(h5|share)/\\d{1,9}") && store.games.containsKey(Integer.parseInt(path.replaceAll(".*/", "")))) {
                Store.Game g = store.games.get(Integer.parseInt(path.replaceAll(".*/", "")));
                send(ex, 200, "<html><head><meta charset=\"utf-8\"><title>" + g.name + "</title></head><body><h1>" + g.name
                        + "</h1><p>" + g.desc + "</p></body></html>", "text/html; charset=utf-8");
            } else {
                send(ex, 404, GSON.toJson(Store.obj("code", 404, "data", Store.obj("info", "not found: " + path))), JSON);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, GSON.toJson(Store.obj("code", 500, "data", Store.obj("info", String.valueOf(e)))), JSON);
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String action) throws Exception {
        Api api = routes.get(action);
        Reply reply;
        if (api == null) {
            reply = new Reply(404, 404, Store.obj("info", "no such endpoint: " + action));
        } else {
            Req req = parse(ex);
            synchronized (store) {
                reply = api.call(req);
            }
        }
        System.out.println("[g925] " + ex.getRequestMethod() + " index/" + action + " -> " + reply.code());
        Object data = reply.data();
        String message = data instanceof Map && ((Map<?, ?>) data).get("info") != null ? (String) ((Map<?, ?>) data).get("info") : "";
        send(ex, reply.http(), GSON.toJson(Store.obj("code", reply.code(), "message", message, "data", data)), JSON);
    }

    private Map<String, Object> update() {
        int code = versionCode;
        byte[] apk = cache.computeIfAbsent("files/g925-" + code + ".apk", k -> bytes(-code, 48 * 1024));
        return Store.obj("code", 200, "data", Store.obj("version_code", code, "is_force", forceUpdate ? 1 : 0,
                "version_name", "1.0." + code, "version_feature", store.data.update.get("version_feature"),
                "package_md5", Store.hash("MD5", apk), "install_package_url", store.base + "files/g925-" + code + ".apk"));
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && boundary.find()) {
            multipart(body, boundary.group(1), r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r);
        }
        return r;
    }

    private static void form(String text, Req r) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                r.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String field = name.find() ? name.group(1) : "";
            if (file.find()) {
                r.fileNames.add(new String[]{field, file.group(1)});
                r.files.add(content);
            } else {
                r.params.put(field, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A plain solid-colour PNG; banners are wide, screenshots tall, everything else square. */
    private static byte[] png(String key) {
        int w = key.endsWith("_banner") ? 320 : key.contains("_shot") ? 180 : 96;
        int h = key.endsWith("_banner") ? 180 : key.contains("_shot") ? 320 : 96;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String text, String type) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
    }

    /**
     * Sends the bytes whole (200) or the one range asked for (206, 416 when it lies outside), at
     * kbPerSecond KB a second (0: at once).
     */
    private static void sendBytes(HttpExchange ex, byte[] b, String type, int kbPerSecond) throws Exception {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Accept-Ranges", "bytes");
        int start = 0, end = b.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d{0,18}-\\d{0,18}") && !range.equals("bytes=-")) {
            String[] se = range.substring(6).split("-", -1);
            if (se[0].isEmpty()) {
                start = (int) Math.max(0, b.length - Long.parseLong(se[1]));
            } else {
                start = (int) Math.min(Integer.MAX_VALUE, Long.parseLong(se[0]));
                if (!se[1].isEmpty()) end = (int) Math.min(end, Long.parseLong(se[1]));
            }
            if (start >= b.length || start > end) {
                h.set("Content-Range", "bytes */" + b.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            h.set("Content-Range", "bytes " + start + "-" + end + "/" + b.length);
        }
        int length = end - start + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            h.set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        int piece = kbPerSecond > 0 ? 1024 : length;
        try {
            for (int at = start; at <= end; at += piece) {
                ex.getResponseBody().write(b, at, Math.min(piece, end + 1 - at));
                if (kbPerSecond > 0) {
                    ex.getResponseBody().flush();
                    Thread.sleep(1000 / kbPerSecond);
                }
            }
        } catch (IOException hungUp) {
            // The app closed the connection: a download paused or cancelled while it was sent.
        }
    }
}
