// Stands in for the app's content, voucher, tile and tile-zip servers, which can't be had here: the content API's JSON, addressed by the MD5 of the request path.
package localserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The content API as the app reaches it: RestClientObject's interceptor asks for
 * {@code <base>/[<guideId>/]<md5(path)>.json}, where path is the Retrofit path with its query
 * (for a path containing '$', the part after the '$').
 *
 * <p>Data-path convention: every file {@code data/content/<p>.json} answers the request path
 * {@code /<p>}; an '@' in the file's last name part starts the query, written as the app sends it
 * (already URL-encoded). So {@code guides.json} answers {@code /guides},
 * {@code guides/3/tours.json} answers {@code /guides/3/tours},
 * {@code tours/31/pois/3101/richcontent.json} answers {@code /tours/31/pois/3101/richcontent}
 * and {@code guides@group=trailbook.json} would answer {@code /guides?group=trailbook}.
 *
 * <p>What a file does not give is computed from the files, so nothing is written twice:
 * <ul>
 * <li>{@code <x>/richcontent/public}: the entries of {@code <x>/richcontent} whose status is
 * PUBLIC;</li>
 * <li>{@code /guides/<id>}: that guide from {@code /guides};</li>
 * <li>{@code /guides?group=<g>}: the guides of {@code /guides} whose clientGroup is g;</li>
 * <li>{@code /tours/<id>}: that tour from the {@code /guides/<g>/tours} list holding it;</li>
 * <li>{@code /tours/<t>/pois/<id>}: that POI from {@code /tours/<t>/pois}.</li>
 * </ul>
 * A file always wins over a computed answer.
 */
final class ContentIndex {

    static final class Entry {
        final String path;
        final byte[] body;
        final boolean computed;

        Entry(String path, byte[] body, boolean computed) {
            this.path = path;
            this.body = body;
            this.computed = computed;
        }
    }

    /** Request path -> parsed JSON, files first. */
    private final Map<String, Object> files = new TreeMap<>();
    private final Map<String, byte[]> fileBytes = new TreeMap<>();
    /** md5 (lowercase hex, 32 chars) -> answer. */
    private final Map<String, Entry> byMd5 = new LinkedHashMap<>();
    private final Map<String, Entry> byPath = new TreeMap<>();

    ContentIndex(File contentDir) throws IOException {
        if (!contentDir.isDirectory()) throw new IOException("no content folder: " + contentDir);
        load(contentDir, contentDir);
        for (Map.Entry<String, byte[]> e : fileBytes.entrySet()) {
            add(e.getKey(), e.getValue(), false);
        }
        derive();
    }

    Entry byMd5(String md5) {
        return byMd5.get(md5.toLowerCase());
    }

    Entry byPath(String path) {
        return byPath.get(path);
    }

    /** Every request path answered, in order, with "(computed)" after those not from a file. */
    List<String> paths() {
        List<String> out = new ArrayList<>();
        for (Entry e : byPath.values()) out.add(e.computed ? e.path + " (computed)" : e.path);
        return out;
    }

    static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String hex = new BigInteger(1, md.digest(s.getBytes(StandardCharsets.UTF_8))).toString(16);
            StringBuilder sb = new StringBuilder();
            for (int k = hex.length(); k < 32; k++) sb.append('0');
            return sb.append(hex).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** data/content/a/b@q=1.json -> /a/b?q=1 */
    static String requestPathOf(String relativeFile) {
        String p = relativeFile.replace(File.separatorChar, '/');
        if (p.endsWith(".json")) p = p.substring(0, p.length() - 5);
        int slash = p.lastIndexOf('/');
        int at = p.indexOf('@', slash + 1);
        if (at >= 0) p = p.substring(0, at) + "?" + p.substring(at + 1);
        return "/" + p;
    }

    private void load(File root, File dir) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) return;
        Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory()) {
                load(root, f);
            } else if (f.getName().endsWith(".json")) {
                String rel = root.toPath().relativize(f.toPath()).toString();
                String path = requestPathOf(rel);
                byte[] bytes = Files.readAllBytes(f.toPath());
                try {
                    files.put(path, Json.parse(new String(bytes, StandardCharsets.UTF_8)));
                } catch (IllegalArgumentException ex) {
                    throw new IOException(f + ": " + ex.getMessage(), ex);
                }
                fileBytes.put(path, bytes);
            }
        }
    }

    private void add(String path, byte[] body, boolean computed) {
        if (byPath.containsKey(path)) return;
        Entry e = new Entry(path, body, computed);
        byPath.put(path, e);
        byMd5.put(md5(path), e);
    }

    private void addComputed(String path, Object json) {
        add(path, Json.write(json).getBytes(StandardCharsets.UTF_8), true);
    }

    @SuppressWarnings("unchecked")
    private void derive() {
        // rich content: the public variant keeps the PUBLIC entries
        for (Map.Entry<String, Object> e : files.entrySet()) {
            String path = e.getKey();
            if (path.endsWith("/richcontent") && e.getValue() instanceof List) {
                List<Object> pub = new ArrayList<>();
                for (Object o : (List<Object>) e.getValue()) {
                    if (o instanceof Map && "PUBLIC".equals(((Map<String, Object>) o).get("status"))) pub.add(o);
                }
                addComputed(path + "/public", pub);
            }
        }
        // single guides and group lists from /guides
        Object guides = files.get("/guides");
        if (guides instanceof List) {
            Map<String, List<Object>> groups = new LinkedHashMap<>();
            for (Object g : (List<Object>) guides) {
                if (!(g instanceof Map)) continue;
                Map<String, Object> guide = (Map<String, Object>) g;
                String id = idOf(guide);
                if (id != null) addComputed("/guides/" + id, guide);
                Object group = guide.get("clientGroup");
                if (group instanceof String) {
                    groups.computeIfAbsent((String) group, k -> new ArrayList<>()).add(guide);
                }
            }
            for (Map.Entry<String, List<Object>> e : groups.entrySet()) {
                for (String path : groupPaths(e.getKey())) addComputed(path, e.getValue());
            }
        }
        // single tours from each guide's tour list, single POIs from each tour's POI list
        for (Map.Entry<String, Object> e : files.entrySet()) {
            String[] seg = e.getKey().substring(1).split("/");
            if (!(e.getValue() instanceof List)) continue;
            boolean tourList = seg.length == 3 && seg[0].equals("guides") && seg[2].equals("tours");
            boolean poiList = seg.length == 3 && seg[0].equals("tours") && seg[2].equals("pois");
            if (!tourList && !poiList) continue;
            for (Object o : (List<Object>) e.getValue()) {
                if (!(o instanceof Map)) continue;
                String id = idOf((Map<String, Object>) o);
                if (id == null) continue;
                addComputed(tourList ? "/tours/" + id : e.getKey() + "/" + id, o);
            }
        }
    }

    /** The request paths under which the guide list of one client group is asked for. */
    static List<String> groupPaths(String group) {
        String g = java.net.URLEncoder.encode(group, StandardCharsets.UTF_8).replace("+", "%20");
        return Collections.singletonList("/guides?group=" + g);
    }

    private static String idOf(Map<String, Object> o) {
        Object id = o.get("id");
        if (id instanceof BigDecimal) return ((BigDecimal) id).stripTrailingZeros().toPlainString();
        if (id instanceof String) return (String) id;
        return null;
    }

    /** The ids the files name, for the start message: guide id -> its tour ids. */
    @SuppressWarnings("unchecked")
    Map<String, Set<String>> guidesAndTours() {
        Map<String, Set<String>> out = new LinkedHashMap<>();
        Object guides = files.get("/guides");
        if (!(guides instanceof List)) return out;
        for (Object g : (List<Object>) guides) {
            if (!(g instanceof Map)) continue;
            String id = idOf((Map<String, Object>) g);
            Set<String> tours = new LinkedHashSet<>();
            Object list = files.get("/guides/" + id + "/tours");
            if (list instanceof List) {
                for (Object t : (List<Object>) list) if (t instanceof Map) tours.add(idOf((Map<String, Object>) t));
            }
            out.put(id, tours);
        }
        return out;
    }
}
