/*
 * Computes the center and bounds of a list of points for a map view, and draws filled progress
 * wedges as bitmaps. getRoutesBox returns the center and stores the bounds in the static
 * resultBox, which getBoundingBox reads. The box therefore belongs to whichever call ran last, and
 * it must be computed before it is read.
 */
package de.dalrodex.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import de.dalrodex.library.model.Point;

import java.util.List;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class TourMapHelper {
    static BoundingBox resultBox;

    public static GeoPoint getRoutesBox(List<Point> gps) {

        GeoPoint center = null;

        int amount = gps.size();
        // No points give no center and leave the last box unchanged.
        if (amount == 0) return null;

        Double[] loX = new Double[amount];
        Double[] loY = new Double[gps.size()];
        for (int i = 0; i < gps.size(); i++) {
            loX[i] = gps.get(i).getX();
            loY[i] = gps.get(i).getY();
        }

        // These starting values are beaten by any real coordinate.
        double mostRight = -99999.99;
        double mostLeft = 99999.99;
        double mostTop = -99999.99;
        double mostBottom = 99999.99;
        // Y is used as latitude and X as longitude. The center scales their midpoints to integer
        // microdegrees; for example, Y from 48.0 to 48.2 gives 48100000.
        for (int i = 0; i < amount; i++) {
            if (loX[i] > mostRight) mostRight = loX[i];
            if (loX[i] < mostLeft) mostLeft = loX[i];
            if (loY[i] > mostTop) mostTop = loY[i];
            if (loY[i] < mostBottom) mostBottom = loY[i];
        }
        // get Center
        center = new GeoPoint((int) (((mostTop + mostBottom) / 2f) * 1e6), (int) (((mostRight + mostLeft) / 2f) * 1e6));

        // get Box
        resultBox = new BoundingBox(mostTop, mostRight, mostBottom, mostLeft);

        return center;
    }

    public static BoundingBox getBoundingBox() {
        return resultBox;
    }

    public static Bitmap drawProgessCircle(Context context, ImageView imgView, int degrees) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bm = Bitmap.createBitmap(imgView.getWidth(), imgView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas progressCircle = new Canvas(bm);

        // BACKGROUND
        progressCircle.drawColor(0x00000000);

        // PAINTER
        Paint ringPainter = new Paint();
        ringPainter.setAntiAlias(true);
        ringPainter.setColor(Color.BLACK);
        ringPainter.setStyle(Paint.Style.FILL);
        ringPainter.setStrokeWidth(5);

        // degrees is read as a 0-100 value: 0 sweeps 90°, 50 sweeps 225° and 100 sweeps a full
        // 360°.
        float end = (degrees / 100f) * 270f + (90);

        RectF oval = new RectF(0, 0, imgView.getWidth(), imgView.getHeight());
        // The wedge starts at 45°, measured clockwise from the 3 o'clock position. With useCenter
        // true it is filled as a pie slice on a transparent background.
        progressCircle.drawArc(oval, 45, end, true, ringPainter);

        return bm;
    }

    /**
     * Draws the same wedge at an explicit W by H size, for use without a laid-out view.
     */
    public static Bitmap drawProgessCircle(Context context, int degrees, int W, int H) {
        Bitmap bm = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas progressCircle = new Canvas(bm);

        // BACKGROUND
        progressCircle.drawColor(0x00000000);

        // PAINTER
        Paint ringPainter = new Paint();
        ringPainter.setAntiAlias(true);
        ringPainter.setColor(Color.BLACK);
        ringPainter.setStyle(Paint.Style.FILL);
        ringPainter.setStrokeWidth(5);

        float end = (degrees / 100f) * 270f + (90);

        RectF oval = new RectF(0, 0, W, H);
        progressCircle.drawArc(oval, 45, end, true, ringPainter);

        return bm;
    }

}
