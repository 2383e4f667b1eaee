/*
 * Turns locally stored tile images into map tiles. getTile flips the requested row into bottom-up
 * numbering, asks the subclass through hasTile whether the image exists, then reads the whole
 * stream from getTileInputStream into bytes. A missing tile, a read error or running out of memory
 * all lead to NO_TILE. createRetinaTiles separately stitches four tile images into one 512×512
 * PNG.
 */
package cz.jalmevel.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Offline map.
 */
public abstract class LocalMapTileProvider implements MapTileProvider {
    private static final int TILE_WIDTH = 256;
    private static final int TILE_HEIGHT = 256;
    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * The flipped row is used for both hasTile and the read, so subclasses always see bottom-up
     * row numbers.
     */
    public Tile getTile(int x, int y, int z) {
        int yFixed = fixYCoordinate(y, z);
        if (hasTile(x, yFixed, z)) {
            byte[] image = readTileImage(x, yFixed, z);
            // Tiles are declared as 256×256 whatever the image bytes actually hold.
            return image == null ? NO_TILE : new Tile(TILE_WIDTH, TILE_HEIGHT, image);
        } else
            return NO_TILE;
    }
    
    /**
     * img1 and img2 fill the bottom half (left, right) and img3 and img4 the top half (left,
     * right), each at an offset of 256 px; each input must decode to an image, or drawing fails.
     */
    public byte[] createRetinaTiles( byte[] img1, byte[] img2, byte[] img3, byte[] img4 ) {
		Bitmap bitmap = Bitmap.createBitmap( 512, 512, Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas( bitmap );

		Paint paint = new Paint();

		Bitmap img1bmp = BitmapFactory.decodeByteArray( img1, 0, img1.length );
		Bitmap img2bmp = BitmapFactory.decodeByteArray( img2, 0, img2.length );
		Bitmap img3bmp = BitmapFactory.decodeByteArray( img3, 0, img3.length );
		Bitmap img4bmp = BitmapFactory.decodeByteArray( img4, 0, img4.length );

		canvas.drawBitmap( img1bmp, 0, 256, paint );
		canvas.drawBitmap( img2bmp, 256, 256, paint );
		canvas.drawBitmap( img3bmp, 0, 0, paint );
		canvas.drawBitmap( img4bmp, 256, 0, paint );

		canvas.save();

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream );

		return stream.toByteArray();
	}

    protected abstract boolean hasTile(int x, int y, int zoom);
    protected abstract InputStream getTileInputStream(int x, int y, int zoom);

    /**
     * Reads the whole stream in 16 KiB chunks; gives null when the subclass has no stream, on an
     * IOException or on OutOfMemoryError, and closes both streams in every case.
     */
    private byte[] readTileImage(int x, int y, int z) {
        InputStream in = null;
        ByteArrayOutputStream buffer = null;

        try {
            in = getTileInputStream(x, y, z);
            if (in == null) {
                return null;
            }
            buffer = new ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[BUFFER_SIZE];

            while ((nRead = in.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();

            return buffer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (Exception e) {
                }
            if (buffer != null)
                try {
                    buffer.close();
                } catch (Exception e) {
                }
        }
    }

    private int fixYCoordinate(int y, int z) {
        // flips the Y axis (TMS numbering)
        return ((1 << z) - 1) - y;
    }

    @Override
    public void close() {
    }

    public abstract float getMaxZoom();
    public abstract float getMinZoom();
    public abstract LatLngBounds getBounds();

}
