// Stands in for the app's content, voucher, tile and tile-zip servers, which can't be had here: the tile-zip service (http://tiles.example/zip?z_start=..&z_end=..&x=..&y=..).
package localserver;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The zip of the tiles asked for: every tile from zoom z_start to z_end that lies under the tile
 * x,y of zoom z_start. TileHelper.downloadMapZipSync saves it in osmdroid's base folder, where
 * osmdroid's archive provider reads {@code <tile source name>/<z>/<x>/<y>.png} entries; the app's
 * tile source is named "kmt", so that is the folder unless a {@code layer} parameter names another.
 * The entries are written one by one onto the response (stored, the PNG is compressed already).
 */
final class TileZips {

    /** Deepest span of zoom levels one zip may cover (z_start..z_start+7: 21845 tiles). */
    static final int MAX_LEVELS = 8;
    static final int MAX_ZOOM = 22;
    /** All entries carry one fixed date, so the same request always gives the same bytes. */
    private static final long ENTRY_TIME = 1577836800000L; // 2020-01-01

    static final class Request {
        final int zStart;
        final int zEnd;
        final int x;
        final int y;
        final String layer;

        Request(int zStart, int zEnd, int x, int y, String layer) {
            this.zStart = zStart;
            this.zEnd = zEnd;
            this.x = x;
            this.y = y;
            this.layer = layer;
        }

        long tileCount() {
            long n = 0;
            for (int z = zStart; z <= zEnd; z++) n += 1L << (2 * (z - zStart));
            return n;
        }

        /** The name TileHelper gives the saved file, e.g. kmt111600010880000718.zip. */
        String fileName() {
            return layer + zStart + zEnd + pad(x) + pad(y) + ".zip";
        }

        private static String pad(int v) {
            String s = Integer.toString(v);
            StringBuilder sb = new StringBuilder();
            for (int k = s.length(); k < 7; k++) sb.append('0');
            return sb.append(s).toString();
        }
    }

    private TileZips() {
    }

    /** Reads and checks the parameters; the message of the exception says what is wrong. */
    static Request parse(java.util.Map<String, String> q) {
        int zStart = intParam(q, "z_start");
        int zEnd = intParam(q, "z_end");
        int x = intParam(q, "x");
        int y = intParam(q, "y");
        String layer = q.getOrDefault("layer", "kmt");
        if (!layer.matches("[A-Za-z0-9_.-]+")) throw new IllegalArgumentException("bad layer");
        if (zStart < 0 || zEnd < zStart || zEnd > MAX_ZOOM) {
            throw new IllegalArgumentException("need 0 <= z_start <= z_end <= " + MAX_ZOOM);
        }
        if (zEnd - zStart >= MAX_LEVELS) throw new IllegalArgumentException("at most " + MAX_LEVELS + " zoom levels");
        long n = 1L << zStart;
        if (x < 0 || y < 0 || x >= n || y >= n) throw new IllegalArgumentException("x and y must lie in 0.." + (n - 1));
        return new Request(zStart, zEnd, x, y, layer);
    }

    private static int intParam(java.util.Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null) throw new IllegalArgumentException("missing " + name);
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad " + name + ": " + v);
        }
    }

    static void write(Request r, byte[] tilePng, OutputStream out) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(tilePng);
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.setMethod(ZipOutputStream.STORED);
        for (int z = r.zStart; z <= r.zEnd; z++) {
            int span = 1 << (z - r.zStart);
            int x0 = r.x * span;
            int y0 = r.y * span;
            for (int dx = 0; dx < span; dx++) {
                for (int dy = 0; dy < span; dy++) {
                    ZipEntry e = new ZipEntry(r.layer + "/" + z + "/" + (x0 + dx) + "/" + (y0 + dy) + ".png");
                    e.setMethod(ZipEntry.STORED);
                    e.setSize(tilePng.length);
                    e.setCompressedSize(tilePng.length);
                    e.setCrc(crc.getValue());
                    e.setTime(ENTRY_TIME);
                    zip.putNextEntry(e);
                    zip.write(tilePng);
                    zip.closeEntry();
                }
            }
        }
        zip.finish();
        zip.flush();
    }
}
