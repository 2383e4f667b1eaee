/*
 * Turns a list of elevations into a filled profile bitmap, and offers small helpers to prepare
 * such lists and to sort paired string data. drawProfile picks a vertical scale from the height
 * range and places each point at an x given by its share of the total distance in metersNow. It
 * fills the area under the line in black on white and can draw a position marker at one index.
 * While plotting, it records the largest height-to-scale ratio in the static
 * maxMetersDisplayFactor, which getMaxHeightFactor reads afterwards. That getter therefore
 * reflects only the most recent drawProfile call, and the field is shared by all callers.
 */
package de.dalrodex.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import de.dalrodex.library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class HeightProfileHelper {
    // height profile
    static float maxMetersDisplayFactor = 0;

    /**
     * Returns {lowest, highest} by sorting a copy: {30, 10, 20} gives {10, 30}, and an empty list
     * gives {0, 0}.
     */
    public static int[] getMinMax(ArrayList<Integer> heights) {
        int[] minMax = new int[2];
        int[] pHohen = new int[heights.size()];

        for (int i = 0; i < heights.size(); i++) {
            pHohen[i] = heights.get(i);
        }
        Arrays.sort(pHohen);
        if ((pHohen.length == 0)) {
            pHohen = new int[] {0, 0};
        }

        minMax[0] = pHohen[0];
        minMax[1] = pHohen[pHohen.length - 1];

        return minMax;
    }

    /**
     * Shifts every height down by amount into a new list; for example, {110, 150} with amount 100
     * gives {10, 50}.
     */
    public static ArrayList<Integer> cropHeights(ArrayList<Integer> heights, int amount) {
        ArrayList<Integer> croppedList = new ArrayList<Integer>();
        for (int i = 0; i < heights.size(); i++) {
            croppedList.add(heights.get(i) - amount);
        }
        return croppedList;
    }

    /**
     * Picks number heights at an even stride, truncated to a whole index at each step. With 10
     * heights and number 4 the stride is 2.5, used as 2, giving indices 0, 2, 4 and 6.
     */
    public static ArrayList<Integer> getAssortedCoords(ArrayList<Integer> heights, int number) {
        ArrayList<Integer> wantedHeights = new ArrayList<Integer>();
        int upperborder = 0;

        float steps = (float) heights.size() / number;
        if (number > heights.size()) {
            steps = heights.size();
        }

        for (int i = 0; i < number && upperborder < heights.size(); i++) {
            wantedHeights.add(heights.get(upperborder));
            upperborder = upperborder + (int) steps;
        }

        return wantedHeights;
    }

    public static Bitmap drawProfile(ArrayList<Integer> heights, int lowestHeight, int width, int x, int yMarker,
                                     Context context, ArrayList<Float> metersNow, int height) {

        // The bitmap is 50 pixels narrower than the width passed in.
        width -= 50;

        int marginBottom = 25;

        maxMetersDisplayFactor = 0;

        int[] pHohen = new int[heights.size()];

        int maxMeters = 0;
        for (int i = 0; i < heights.size(); i++) {
            pHohen[i] = heights.get(i);
        }
        Arrays.sort(pHohen);

        // Range plus 100 decides the scale, so heights must be non-empty. When that value is under
        // 100, the next line reduces to height itself. Example: min 0 and max 150 give 250, which
        // falls in the under-300 branch, so the scale is 150 * 1.5 + 100 = 325.
        maxMeters = pHohen[pHohen.length - 1] + 100 - pHohen[0];
        if (maxMeters < 100) {
            maxMeters = pHohen[pHohen.length - 1] + (height - (pHohen[pHohen.length - 1] + 100)) + 100;
        } else if (maxMeters < 200) {
            maxMeters = (int) (pHohen[pHohen.length - 1] * 1.7) + 100;
        } else if (maxMeters < 300) {
            maxMeters = (int) (pHohen[pHohen.length - 1] * 1.5) + 100;
        } else {
            maxMeters = (int) (pHohen[pHohen.length - 1] * 1.1);
            // Only the widest ranges drop the bottom margin.
            marginBottom = 0;
        }

        // The marker image is loaded and scaled to 75% even when no marker is drawn.
        Bitmap point = BitmapFactory.decodeResource(context.getResources(), R.drawable.mapmarker_currentposition);
        point = Bitmap.createScaledBitmap(point, (int) Math.floor(point.getWidth() * 0.75), (int)Math.floor(point.getHeight() * 0.75), false);

        Bitmap originalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        Paint paint = new Paint() {
            {
                setAntiAlias(true);
                setFilterBitmap(true);
            }
        };
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        Canvas canvas = new Canvas(originalBitmap);
        canvas.drawRGB(0xff, 0xff, 0xff);

        int rounder = (int) (((float) heights.size() / width) * 100f);

        // MAIN PART
        Path path = new Path();
        path.reset();

        // Without metersNow the path stays empty and the bitmap stays plain white.
        if (!(metersNow == null)) {
            float xVorher = 0.0f;
            float meters = 0;

            float origDiff = 0;
            float origDiffPerc = 0;

            path.moveTo(0, height);

            for (int i = 0; i < heights.size(); i++) {
                // Negative heights are clamped to 0 in the caller's own list, which stays changed
                // after the call.
                if (heights.get(i) < 0) {
                    heights.set(i, 0);
                }
                meters = heights.get(i);
                int yVal = (int) ((meters / maxMeters) * height) + marginBottom;

                origDiff = metersNow.get(i);
                // x is this point's share of the final distance: with metersNow ending at 2000, a
                // point at 500 lands a quarter of the way across. metersNow needs at least as many
                // entries as heights.
                origDiffPerc = origDiff / metersNow.get(metersNow.size() - 1);
                xVorher = origDiffPerc * width;

                if (i == 0) {
                    path.lineTo(0, height - yVal);
                } else {

                    // The first point is left out of the recorded ratio.
                    if (meters / maxMeters > maxMetersDisplayFactor) {
                        maxMetersDisplayFactor = meters / maxMeters;
                    }

                    // y counts up from the bottom: a height of 300 on a scale of 600 in a
                    // 200-pixel-high bitmap sits at y = 200 - 100 - marginBottom.
                    path.lineTo(xVorher, height - (meters / maxMeters) * height - marginBottom);
                }

            }
            // The path starts at the bottom-left and ends at the bottom-right, which closes the
            // shape so the fill covers the area under the line.
            path.lineTo(width, height);
        }
        canvas.drawPath(path, paint);

        //RESIZE
        originalBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, false);

        // SHOW CURRENT POINTER

        if (yMarker < 9999) {

            // yMarker is an index into heights; a value of 9999 or more skips the marker.
            int padLeft = originalBitmap.getWidth();
            Canvas canvas2 = new Canvas(originalBitmap);

            if (!(metersNow == null)) {
                for (int i = 0; i < heights.size(); i++) {
                    if (i == yMarker) {
                        float origDiff = metersNow.get(i);
                        float origDiffPerc = origDiff / metersNow.get(metersNow.size() - 1);
                        // The marker is shifted 15 pixels left and 12 plus marginBottom pixels up
                        // from the profile point, so its image sits over the line.
                        float xVorher = origDiffPerc * originalBitmap.getWidth() - 15f;
                        float yVal = heights.get(i);
                        yVal = originalBitmap.getHeight() - (yVal / maxMeters) * originalBitmap.getHeight();
                        yVal = yVal - 12f - marginBottom;

                        canvas2.drawBitmap(point, xVorher, yVal, null);
                    }
                }
            }
        }

        return originalBitmap;
    }

    /**
     * Parses row 0 and row 1 into int pairs and orders them by the row-1 value:
     * {{"1","2"},{"30","10"}} gives {{2,10},{1,30}}. Both rows must be the same length and
     * numeric, or parseInt throws.
     */
    public static Integer[][] sortList(String[][] daten, int sortPos, int sortPos2) {
        String[] sortArr1 = daten[0];
        String[] sortArr2 = daten[1];
        Integer[][] daten2 = new Integer[daten[0].length][2];
        int[] backerarr = new int[daten[1].length];
        for (int i = 0; i < daten[0].length; i++) {
            daten2[i][0] = Integer.parseInt(daten[0][i]);
            daten2[i][1] = Integer.parseInt(daten[1][i]);
        }
        Arrays.sort(daten2, new Comparator<Integer[]>() {
            public int compare(final Integer[] entry1, final Integer[] entry2) {
                return entry1[1].compareTo(entry2[1]);
            }
        });
        return daten2;
    }

    /**
     * Pairs the two rows the same way but keeps them as strings and sorts by column sortPos, which
     * must be 0 or 1. The order is lexicographic, so "10" sorts before "9".
     */
    public static String[][] sortListString(String[][] daten, final int sortPos, int sortPos2) {

        String[][] daten2 = new String[daten[0].length][2];
        for (int i = 0; i < daten[0].length; i++) {
            daten2[i][0] = daten[0][i];
            daten2[i][1] = daten[1][i];
        }
        Arrays.sort(daten2, new Comparator<String[]>() {
            public int compare(final String[] entry1, final String[] entry2) {
                return entry1[sortPos].compareTo(entry2[sortPos]);
            }
        });
        return daten2;
    }

    /**
     * If the highest plotted ratio was 0.8 of the scale, this returns 0.2; before any drawProfile
     * call it returns 1.0.
     */
    public static float getMaxHeightFactor() {
        return 1.0f - maxMetersDisplayFactor;
    }
}
