/*
 * Computes a route's center and bounding box from coordinate arrays, and draws a filled progress
 * pie into a transparent bitmap. getRoutesBox stores the box in static resultBox, which
 * getBoundingBox returns, so callers share the result of the latest call.
 */
package de.dalrodex.rother_touren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;

/**
 * class which provides some functionality for gui methods
 * 
 * 
 */

public class TourMapHelper {

	static BoundingBoxE6 resultBox;

	/**
	 * xList holds longitudes, yList latitudes, at least as long. x {10, 12}, y {47, 49} give
	 * GeoPoint(48000000, 11000000) and a box north 49, east 12, south 47, west 10. A null or empty
	 * xList returns null and leaves resultBox unchanged.
	 */
	public static GeoPoint getRoutesBox(double[] xList, double[] yList) {

		double max_x = -99999.99;
		double min_x = 99999.99;
		double max_y = -99999.99;
		double min_y = 99999.99;
		double center_x;
		double center_y;

		GeoPoint result = null;

		if (xList != null && xList.length > 0) {

			for (int i = 0; i < xList.length; i++) {
				if (xList[i] > max_x)
					max_x = xList[i];
				if (xList[i] < min_x)
					min_x = xList[i];
				if (yList[i] > max_y)
					max_y = yList[i];
				if (yList[i] < min_y)
					min_y = yList[i];
			}

			center_x = (max_x + min_x) / 2.0;
			center_y = (max_y + min_y) / 2.0;

			result = new GeoPoint((int) (center_y * 1E6), (int) (center_x * 1E6));

			resultBox = new BoundingBoxE6((int) (max_y * 1E6), (int) (max_x * 1E6),
					(int) (min_y * 1E6), (int) (min_x * 1E6));

		}

		return result;
	}

	public static BoundingBoxE6 getBoundingBox() {
		return resultBox;
	}

	/**
	 * The holder must already be laid out, since createBitmap rejects a zero width or height.
	 */
	public static Bitmap drawProgessCircle(Context cxt, ImageView holder, int percent) {
		Bitmap bmOverlay = Bitmap.createBitmap(holder.getWidth(),
				holder.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawColor(Color.TRANSPARENT);

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.FILL);
		p.setStrokeWidth(5);

		// rect, startAngle, sweepAngle
		RectF rectF = new RectF(0, 0, holder.getWidth(), holder.getHeight());
		// Sweep is 90 degrees plus 2.7 per percent, from 45 degrees: 0 gives 90, 50 gives 225, 100
		// gives 360.
		float arcEndposition = (1.0f * (percent / 100.0f) * (360 * 0.75f)) + 90;
		canvas.drawArc(rectF, 45, arcEndposition, true, p);

		return bmOverlay;

	}

	public static Bitmap drawProgessCircle(Context cxt, int percent, int width,
			int height) {
		Bitmap bmOverlay = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawColor(Color.TRANSPARENT);

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.FILL);
		p.setStrokeWidth(5);
		RectF rectF = new RectF(0, 0, width, height);
		float arcEndposition = (1.0f * (percent / 100.0f) * (360 * 0.75f)) + 90;
		canvas.drawArc(rectF, 45, arcEndposition, true, p);
		return bmOverlay;

	}

}
