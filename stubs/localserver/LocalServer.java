// Stands in for the app's content, voucher, tile and tile-zip servers, which can't be had here: one small HTTP server on 127.0.0.1 that serves all four from the data files in stubs/localserver/data.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The servers the app talks to, on one port of 127.0.0.1:
 * <ul>
 * <li>content API ({@link #contentUrl()}, stands for http://api.guides.example/v1/): any
 * {@code .../<md5>.json}, e.g. {@code /v1/<md5>.json} or {@code /v1/<guideId>/<md5>.json}, is
 * answered from data/content (see {@link ContentIndex} for the data-path convention); photos
 * whose image key is {@code img/<name>.png} ({@code /v1/<guideId>/img/<name>.png}) are
 * data/img/<name>.png when shipped, else a placeholder picture made from the name;</li>
 * <li>voucher API ({@link #voucherUrl()}, stands for http://server.guides.example/):
 * {@code /services/rother/vouchers/validate} and {@code .../remove} with voucherCode and
 * oneSignalId, computed from data/vouchers.json (see {@link Vouchers});</li>
 * <li>map tiles ({@link #tileUrl()}, stands for http://tileserver.example/tiles/opentopo/):
 * {@code /tiles/<layer>/<z>/<x>/<y>.png} gives data/tile.png (a plain tile; made if missing);</li>
 * <li>tile zips ({@link #tileZipUrl()}, stands for http://tiles.example/zip):
 * {@code /zip?z_start=&z_end=&x=&y=[&layer=kmt]} gives the zip of those tiles (see
 * {@link TileZips}).</li>
 * </ul>
 * The data folder is the system property {@code localserver.data}, else
 * {@code stubs/localserver/data} under the working directory (or one of its parents).
 * Request logging to stderr: system property {@code localserver.log=true} (on in {@link #main}).
 */
public final class LocalServer {

    private static final Pattern MD5_JSON = Pattern.compile("^(?:/.*)?/([0-9a-fA-F]{32})\\.json$");
    private static final Pattern TILE = Pattern.compile("^(?:/.*)?/tiles/[^/]+/(\\d{1,2})/(\\d{1,8})/(\\d{1,8})\\.(?:png|jpg|jpeg)$");
    private static final Pattern IMAGE = Pattern.compile("^(?:/.*)?/img/([A-Za-z0-9_.-]+\\.(?:png|jpg|jpeg))$");
    private static final int PHOTO_WIDTH = 640;
    private static final int PHOTO_HEIGHT = 400;

    private final File dataDir;
    private final ContentIndex content;
    private final Vouchers vouchers;
    private final byte[] tilePng;
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private final boolean log;

    private LocalServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.content = new ContentIndex(new File(dataDir, "content"));
        this.vouchers = new Vouchers(new File(dataDir, "vouchers.json"));
        File tile = new File(dataDir, "tile.png");
        this.tilePng = tile.isFile() ? Files.readAllBytes(tile.toPath()) : Png.tile(256);
        this.log = Boolean.getBoolean("localserver.log");
        AtomicInteger n = new AtomicInteger();
        this.executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "localserver-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the data folder found as described above. */
    public static LocalServer start(int port) throws IOException {
        return new LocalServer(port, findDataDir());
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the given data folder. */
    public static LocalServer start(int port, File dataDir) throws IOException {
        return new LocalServer(port, dataDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** In place of http://api.guides.example/v1/ */
    public String contentUrl() {
        return baseUrl() + "v1/";
    }

    /** In place of http://server.guides.example/ */
    public String voucherUrl() {
        return baseUrl();
    }

    /** In place of http://tileserver.example/tiles/opentopo/ */
    public String tileUrl() {
        return baseUrl() + "tiles/opentopo/";
    }

    /** In place of http://tiles.example/zip (the query z_start, z_end, x, y follows). */
    public String tileZipUrl() {
        return baseUrl() + "zip";
    }

    public File dataDir() {
        return dataDir;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("localserver.log", System.getProperty("localserver.log", "true"));
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final LocalServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Local server on 127.0.0.1:" + s.port() + ", data " + s.dataDir().getAbsolutePath());
        System.out.println("content  " + s.contentUrl());
        System.out.println("voucher  " + s.voucherUrl());
        System.out.println("tiles    " + s.tileUrl());
        System.out.println("tile zip " + s.tileZipUrl());
        for (Map.Entry<String, Set<String>> g : s.content.guidesAndTours().entrySet()) {
            System.out.println("guide " + g.getKey() + ": tours " + g.getValue());
        }
        for (Map.Entry<String, List<Integer>> v : s.vouchers.all().entrySet()) {
            System.out.println("voucher " + v.getKey() + ": guides " + v.getValue());
        }
        for (String p : s.content.paths()) {
            System.out.println("  " + ContentIndex.md5(p.replace(" (computed)", "")) + "  " + p);
        }
    }

    public static File findDataDir() throws IOException {
        String prop = System.getProperty("localserver.data");
        if (prop != null && !prop.isEmpty()) {
            File f = new File(prop);
            if (!f.isDirectory()) throw new IOException("localserver.data is not a folder: " + f.getAbsolutePath());
            return f;
        }
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/localserver/data");
            if (f.isDirectory()) return f;
        }
        throw new IOException("no stubs/localserver/data under " + new File("").getAbsolutePath()
                + " or its parents; set -Dlocalserver.data=<folder>");
    }

    // ---- requests

    private void handle(HttpExchange ex) {
        int status = 500;
        String note = "";
        try {
            String method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            Map<String, String> q = query(uri.getRawQuery());
            boolean head = "HEAD".equals(method);
            Matcher m;
            if (!head && !"GET".equals(method)) {
                status = send(ex, 405, "application/json", error(405, "only GET"), false);
            } else if ((m = MD5_JSON.matcher(path)).matches()) {
                ContentIndex.Entry e = content.byMd5(m.group(1));
                if (e == null) {
                    status = send(ex, 404, "application/json; charset=utf-8", error(404, "no content for this md5"), head);
                } else {
                    note = e.path;
                    status = send(ex, 200, "application/json; charset=utf-8", e.body, head);
                }
            } else if (path.endsWith("/vouchers/validate")) {
                Map<String, Object> a = vouchers.validate(q.get("voucherCode"), q.get("oneSignalId"));
                status = send(ex, 200, "application/json; charset=utf-8", Json.write(a).getBytes(StandardCharsets.UTF_8), head);
                note = Json.write(a);
            } else if (path.endsWith("/vouchers/remove")) {
                Map<String, Object> a = vouchers.remove(q.get("voucherCode"), q.get("oneSignalId"));
                status = send(ex, 200, "application/json; charset=utf-8", Json.write(a).getBytes(StandardCharsets.UTF_8), head);
                note = Json.write(a);
            } else if (path.equals("/zip") || path.endsWith("/zip")) {
                TileZips.Request r;
                try {
                    r = TileZips.parse(q);
                } catch (IllegalArgumentException bad) {
                    status = send(ex, 400, "application/json; charset=utf-8", error(400, bad.getMessage()), head);
                    return;
                }
                note = r.tileCount() + " tiles";
                ex.getResponseHeaders().set("Content-Type", "application/zip");
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + r.fileName() + "\"");
                if (head) {
                    ex.sendResponseHeaders(200, -1);
                } else {
                    ex.sendResponseHeaders(200, 0); // chunked: the zip is written as it is made
                    OutputStream out = new BufferedOutputStream(ex.getResponseBody(), 64 * 1024);
                    TileZips.write(r, tilePng, out);
                    out.flush();
                }
                status = 200;
            } else if ((m = TILE.matcher(path)).matches()) {
                int z = Integer.parseInt(m.group(1));
                long x = Long.parseLong(m.group(2));
                long y = Long.parseLong(m.group(3));
                if (z > TileZips.MAX_ZOOM || x >= (1L << z) || y >= (1L << z)) {
                    status = send(ex, 404, "application/json; charset=utf-8", error(404, "no such tile"), head);
                } else {
                    ex.getResponseHeaders().set("Cache-Control", "max-age=86400");
                    status = send(ex, 200, "image/png", tilePng, head);
                }
            } else if ((m = IMAGE.matcher(path)).matches()) {
                status = send(ex, 200, "image/png", photo(m.group(1)), head);
            } else {
                status = send(ex, 404, "application/json; charset=utf-8", error(404, "unknown path"), head);
            }
        } catch (Throwable t) {
            note = String.valueOf(t);
            try {
                status = send(ex, 500, "application/json; charset=utf-8", error(500, String.valueOf(t)), false);
            } catch (IOException | RuntimeException ignored) {
                // the headers were sent already (a zip broke off); closing ends the response
            }
        } finally {
            if (log) System.err.println("[localserver] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + (note.isEmpty() ? "" : " " + note));
            ex.close();
        }
    }

    private byte[] photo(String fileName) throws IOException {
        byte[] b = photos.get(fileName);
        if (b != null) return b;
        File shipped = new File(new File(dataDir, "img"), fileName);
        b = shipped.isFile() ? Files.readAllBytes(shipped.toPath()) : Png.photo(fileName, PHOTO_WIDTH, PHOTO_HEIGHT);
        photos.put(fileName, b);
        return b;
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body, boolean head) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) ex.getResponseBody().write(body);
        }
        return status;
    }

    private static byte[] error(int status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        return Json.write(m).getBytes(StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }
}
