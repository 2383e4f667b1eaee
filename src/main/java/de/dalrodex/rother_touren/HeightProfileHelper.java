/*
 * Static helpers for elevation profiles: finding the lowest and highest value, shifting heights,
 * thinning a series, drawing a filled profile bitmap with an optional position marker, and sorting
 * two parallel string columns as pairs. drawProfile stores the highest relative height it plotted
 * in the static maxMetersDisplayFactor, and getMaxHeightFactor reports it. getMaxHeightFactor must
 * therefore be called after drawProfile, and every caller shares that one value.
 */
package de.dalrodex.rother_touren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import java.util.Arrays;
import java.util.Comparator;

public class HeightProfileHelper {
	
	/**
	 * Largest coordsAll[j] / max that the last drawProfile call reached; it is reset to 0 when
	 * drawProfile starts.
	 */
	static float maxMetersDisplayFactor = 0;
	
	/**
	 * Sorts a copy, so the input keeps its order; returns {lowest, highest}, e.g. {5, 2, 9} gives
	 * {2, 9}, and an empty array gives {0, 0}.
	 */
	public static int[] getMinMax(int[] input) {
		int[] lowestAndHigest = new int[2];
		int[] valuesLow = new int[input.length];
		for (int i = 0; i < input.length; i++) {
			valuesLow[i] = input[i];
		}
		Arrays.sort(valuesLow);
		if (valuesLow.length==0){
			valuesLow = new int[]{0,0};
		}
		lowestAndHigest[0] = valuesLow[0];
		lowestAndHigest[1] = valuesLow[valuesLow.length - 1];
		return lowestAndHigest;
	}

	/**
	 * Returns a new array, e.g. offset 300 turns {350, 420} into {50, 120}.
	 */
	public static int[] cropHeights(int[] input, int elevationOffset) {
		int[] newValues = new int[input.length];
		for (int i = 0; i < input.length; i++) {
			newValues[i] = input[i] - elevationOffset;
		}
		return newValues;
	}

	/**
	 * Takes every step-th value from index 0, with the stride truncated to an int; e.g. 10 values
	 * sampled to 4 give a stride of 2 and the indexes 0, 2, 4, 6.
	 */
	public static int[] getAssortedCoords(int[] coordsAll, int coordsSampled) {
		int[] coords = new int[coordsSampled];
		float step = (float) coordsAll.length / coordsSampled;
		if (coordsSampled > coordsAll.length) {
			step = 1;
		}
		int counter = 0;
		for (int i = 0; i < coordsSampled; i++) {
			coords[i] = coordsAll[Math.min(counter, coordsAll.length - 1)];
			counter += (int) step;
		}
		return coords;
	}

	public static Bitmap drawProfile(int[] coordsAll, int coordsSampled, int width,
			int xStart, int position, Context cxt, float[] distances, int profileHeight) {

		// Both the bitmap and the path use the width minus 50 pixels.
		width = width - 50;
		maxMetersDisplayFactor = 0;
		
		int[] valuesLow = new int[coordsAll.length];

		for (int i = 0; i < coordsAll.length; i++) {
			valuesLow[i] = coordsAll[i];
		}
		Arrays.sort(valuesLow);
		int heightDiff = 100;
		int max = valuesLow[valuesLow.length - 1] + heightDiff;
		int min = valuesLow[0];
		
		int paddingTop = 0;
		
		// flat profiles get a larger vertical scale so they don't fill the image
		if (max - min < 100) {
			max = valuesLow[valuesLow.length - 1] + (profileHeight - max) + 100;
			paddingTop = 25;
		} else if (max - min < 200) {
			max = (int) (valuesLow[valuesLow.length - 1] * 1.7) + 100;
			paddingTop = 25;
		} else if (max - min < 300) {
			max = (int) (valuesLow[valuesLow.length - 1] * 1.5) + 100;
			paddingTop = 25;
		} else {
			max = (int) (valuesLow[valuesLow.length - 1] * 1.1);
		}

		Bitmap markerRho = BitmapFactory.decodeResource(cxt.getResources(),
				R.drawable.mapmarker_currentposition);
		markerRho = Bitmap.createScaledBitmap(markerRho,
				(int) Math.floor(markerRho.getWidth() * 0.75),
				(int) Math.floor(markerRho.getHeight() * 0.75), false);

		// RGB_565 has no alpha, which is why the canvas is filled white before drawing.
		Bitmap bmOverlay = Bitmap.createBitmap(width, profileHeight, Bitmap.Config.RGB_565);

		Paint paint = new Paint() {
			{
				setAntiAlias(true);
				setFilterBitmap(true);
			}
		};
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.FILL);

		Canvas graphCanvas = new Canvas(bmOverlay);
		graphCanvas.drawRGB(255, 255, 255);

		float yValue;
		float step = (float)coordsAll.length / width;
		step = step * 100;

		Path wallpath = new Path();
		wallpath.reset();

		// Without distances the path stays empty and a plain white bitmap is returned.
		if (distances != null) {
			wallpath.moveTo(0, profileHeight);
			for (int j = 0; j < coordsAll.length; j++) {
				// Negative heights are clamped to 0 in the caller's own array.
				if (coordsAll[j] < 0) {
					coordsAll[j] = 0;
				}
				yValue = (float) coordsAll[j] / max;
				int yValue2 = (int) (profileHeight * yValue) + paddingTop;
				// The x position is the share of the last distance entry, so distances must be
				// cumulative and as long as coordsAll; e.g. 2.5 of 10 km puts the point a quarter
				// of the way across.
				float xValue2 = (float) distances[j]
						/ distances[distances.length - 1];
				if (j == 0) {
					wallpath.lineTo(0, profileHeight - yValue2);
				} else {				
					if(yValue > maxMetersDisplayFactor){
						maxMetersDisplayFactor = yValue;
					}
					wallpath.lineTo((width * xValue2), profileHeight
							- (profileHeight * yValue)-paddingTop);
				}
			}

			// Closing the path down to the bottom edge lets the FILL style paint the area under
			// the curve.
			wallpath.lineTo(width, profileHeight);
		}
		graphCanvas.drawPath(wallpath, paint);

		Bitmap result = Bitmap.createScaledBitmap(bmOverlay, width, profileHeight, false);

		// A position of 9999 or more draws no marker; otherwise the marker sits on point number
		// position, using the same fractions as the path and shifted 15 pixels left and 12 up.
		if (position < 9999) {
			int w = result.getWidth();

			Canvas canvas = new Canvas(result);
			if (distances != null) {
				for (int j = 0; j < coordsAll.length; j++) {
					if (j == position) {
						float distXPartial = (float) distances[j]
								/ distances[distances.length - 1];
						float distYPartial = (float) coordsAll[j] / max;
						canvas.drawBitmap(markerRho,
								((result.getWidth() * distXPartial) - 15),
								result.getHeight()
										- (result.getHeight() * distYPartial)
										- 12 - paddingTop, null);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Parses both columns as integers into {first, second} rows and sorts the rows by the second
	 * value, ascending; any non-numeric entry throws NumberFormatException.
	 */
	public static Integer[][] sortList(String[][] inList, int sortPosition,
			int secondary) {		
		String[] firstValue = inList[0];
		String[] secondValue = inList[1];
		
		Integer[][] newList = new Integer[inList[0].length][2];
		int[] temp = new int[inList[1].length];
		
		for(int i=0;i<inList[0].length;i++){
			newList[i][0] = Integer.parseInt(inList[0][i]);
			newList[i][1] = Integer.parseInt(inList[1][i]);
		}
		
		Arrays.sort(newList, new Comparator<Integer[]>() {
			
			@Override
			public int compare(Integer[] entry1, Integer[] entry2) {
	               
				return entry1[1].compareTo(entry2[1]);
	        }
	        
	    });
		return newList;
	}
	
	/**
	 * Pairs entry i of both columns into row i and sorts the rows by column sortPosition (0 or 1)
	 * in String order, so "10" sorts before "9".
	 */
	public static String[][] sortListString(String[][] inList, int sortPosition,
			int secondary) {		
		
		String[][] newList = new String[inList[0].length][2];
		
		
		for(int i=0;i<inList[0].length;i++){
			newList[i][0] = inList[0][i];
			newList[i][1] = inList[1][i];
		}
		
		Arrays.sort(newList, new Comparator<String[]>() {
			
			@Override
			public int compare(String[] object1, String[] object2) {
				return object1[sortPosition].compareTo(object2[sortPosition]);
	            
	        }
	        
	    });
		
		return newList;
	}
	
	/**
	 * E.g. returns 0.75 when the highest plotted point of the last drawProfile call reached a
	 * quarter of max.
	 */
	public static float getMaxHeightFactor(){
		return (1 - maxMetersDisplayFactor);
	}

}
