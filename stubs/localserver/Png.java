// Stands in for the app's content, voucher, tile and tile-zip servers, which can't be had here: plain placeholder PNGs (map tile, photos) made with java.util.zip.
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/** A small PNG encoder (8-bit RGB, no filter) and the two placeholder pictures the server hands out. */
final class Png {

    interface Pixels {
        /** 0xRRGGBB of the pixel at x, y. */
        int rgb(int x, int y);
    }

    private Png() {
    }

    static byte[] encode(int width, int height, Pixels pixels) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(Deflater.BEST_COMPRESSION));
            byte[] row = new byte[1 + width * 3];
            for (int y = 0; y < height; y++) {
                row[0] = 0;
                for (int x = 0; x < width; x++) {
                    int c = pixels.rgb(x, y);
                    row[1 + 3 * x] = (byte) (c >> 16);
                    row[2 + 3 * x] = (byte) (c >> 8);
                    row[3 + 3 * x] = (byte) c;
                }
                z.write(row);
            }
            z.finish();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(width);
            h.writeInt(height);
            h.writeByte(8);  // bit depth
            h.writeByte(2);  // colour type RGB
            h.writeByte(0);  // deflate
            h.writeByte(0);  // adaptive filtering
            h.writeByte(0);  // no interlace
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A map tile of one light green-grey. */
    static byte[] tile(int size) {
        return encode(size, size, (x, y) -> 0xdfe8d0);
    }

    /**
     * A placeholder photo: sky, a mountain ridge and a meadow, whose shapes and shades follow the
     * name, so different names give different pictures and the same name always the same one.
     */
    static byte[] photo(String name, int width, int height) {
        int h = name.hashCode();
        final double p1 = 1.5 + (h & 7) * 0.35;
        final double p2 = 4.0 + ((h >>> 3) & 7) * 0.6;
        final double ph = ((h >>> 6) & 255) / 40.0;
        final boolean winter = name.contains("stubai") || name.contains("winter") || name.contains("schnee");
        final int sky = winter ? 0xc9dbea : 0x9cc3e6;
        final int rock = 0x6f7d8c - (((h >>> 16) & 3) * 0x080808);
        final int ground = winter ? 0xf2f5f8 : 0x7fae5a;
        return encode(width, height, (x, y) -> {
            double fx = x / (double) width;
            double ridge = height * (0.42 + 0.12 * Math.sin(fx * Math.PI * p1 + ph) + 0.05 * Math.sin(fx * Math.PI * p2 + ph * 2));
            double meadow = height * (0.78 + 0.03 * Math.sin(fx * Math.PI * 2 + ph));
            if (y < ridge) return shade(sky, 0.82 + 0.18 * Math.min(1.0, y / (height * 0.6)));
            if (y < meadow) {
                // snow on the upper part of the ridge (all of it in winter)
                double snow = winter ? height * 0.12 : height * 0.03;
                return (y - ridge) < snow ? 0xf4f6f8 : rock;
            }
            return shade(ground, 0.85 + 0.15 * ((y - meadow) / (height - meadow)));
        });
    }

    private static int shade(int rgb, double f) {
        int r = (int) Math.min(255, ((rgb >> 16) & 255) * f);
        int g = (int) Math.min(255, ((rgb >> 8) & 255) * f);
        int b = (int) Math.min(255, (rgb & 255) * f);
        return (r << 16) | (g << 8) | b;
    }
}
