/*
 * Draws a second drawable resource, shrunk to 75 percent, on top of a first one, 35 percent across
 * and 17 percent down, and returns the combined bitmap. The Drawable overrides draw nothing.
 */
package de.dalrodex.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public class MergeBitmap extends Drawable {
	Bitmap bitmap1, bitmap2;
	static Paint paint = new Paint();
	
	
	@Override
	public void draw(Canvas canvas) {
		
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

	@Override
	public int getOpacity() {
		return 0;
	}
	
	
	Drawable drawable = null;
	
	
	public static Bitmap mergeBitmap(Context cxt, int inlineTourMap, int baseHintBackground) {
		Bitmap bmOverlay = null;
		try {
			Bitmap bitmap0 = BitmapFactory.decodeResource(cxt.getResources(), inlineTourMap);
			Bitmap bitmap1 = BitmapFactory.decodeResource(cxt.getResources(), baseHintBackground);
			// The result takes the first bitmap's size; anything of the overlay past its edges is
			// clipped.
			bmOverlay = Bitmap.createBitmap(bitmap0.getWidth(), bitmap0.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmOverlay);
			canvas.drawBitmap(bitmap0, 0, 0, null);
			// For a 400 x 300 base and a 200 x 100 hint, the hint becomes 150 x 75 and is placed
			// at 140, 51.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap1, (int) Math.floor(0.75 * bitmap1.getWidth()), (int) Math.floor(0.75 * bitmap1.getHeight()), false);
			double canvasOffset_left = bitmap0.getWidth() * 0.35;
			double canvasOffset_top = bitmap0.getHeight() * 0.17;
			
			canvas.drawBitmap(scaledBitmap, (int) canvasOffset_left, (int) canvasOffset_top, null);
		} catch (Exception e) {
			
		}
		
		return bmOverlay;
		
	}

	/**
	 * Same layout as the three-argument form, for drawable resources of any kind (the markers and
	 * type icons are XML vectors, which BitmapFactory cannot decode). The finish flag is drawn at
	 * full size, other type icons shrunk to 75 percent.
	 */
	public static Bitmap mergeBitmap(Context cxt, int inlineTourMap, int baseHintBackground, boolean finishFlag) {
		Bitmap bitmap0 = vectorToBitmap(cxt, inlineTourMap);
		Bitmap bitmap1 = vectorToBitmap(cxt, baseHintBackground);
		Bitmap bmOverlay = Bitmap.createBitmap(bitmap0.getWidth(), bitmap0.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bitmap0, 0, 0, null);
		double scale = finishFlag ? 1.0 : 0.75;
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap1, (int) Math.floor(scale * bitmap1.getWidth()), (int) Math.floor(scale * bitmap1.getHeight()), true);
		canvas.drawBitmap(scaledBitmap, (int) (bitmap0.getWidth() * 0.35), (int) (bitmap0.getHeight() * 0.17), null);
		return bmOverlay;
	}

	/**
	 * Draws a drawable resource (vector, shape or bitmap) onto a bitmap of its intrinsic size;
	 * null if the resource is no drawable.
	 */
	public static Bitmap vectorToBitmap(Context cxt, int drawableRes) {
		Drawable drawable = AppCompatResources.getDrawable(cxt, drawableRes);
		if (drawable == null) return null;
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

}
