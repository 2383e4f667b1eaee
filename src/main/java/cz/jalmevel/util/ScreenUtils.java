package cz.jalmevel.util;

import android.util.DisplayMetrics;

import cz.jalmevel.BaseApp;

/**
 * Conversion from density-independent pixels to pixels of this device's screen.
 */
public class ScreenUtils {

    public static float convertDpToPixel(float dp) {
        return dp * metrics().density;
    }

    private static DisplayMetrics metrics() {
        return BaseApp.getContext().getResources().getDisplayMetrics();
    }
}
