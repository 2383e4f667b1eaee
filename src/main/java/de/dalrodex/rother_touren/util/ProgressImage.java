/*
 * Draws a circular progress image into an ImageView with TourMapHelper.drawProgessCircle, sized
 * from the view's width and height, and turns value/max pairs into whole percentages. A view has
 * zero width before layout, so setProgressAfterLayout waits for the first global layout pass,
 * draws once, and removes its listener.
 */
package de.dalrodex.rother_touren.util;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import de.dalrodex.library.utils.TourMapHelper;

public class ProgressImage {

    /**
     * Floors current*100/max, so 1.5 of 4 gives 37; a max of 0 gives 0 rather than a division by
     * zero.
     */
    public static int getProgressPercent(double currentValue, double maxValue) {

        int progress = 0;

        if (maxValue != 0) {
            progress = (int)Math.floor(currentValue * 100 / maxValue);
        }

        return progress;
    }

    public static void setProgress(final Context ctx, final ImageView progressImage, int progressPercent) {

        setProgress(ctx, progressImage, progressPercent, progressImage.getWidth(), progressImage.getHeight());
    }

    private static void setProgress(final Context ctx, final ImageView progressImage, int progressPercent, int width, final int height) {

        // Clamps the percentage to 0..100, so 130 is drawn as 100.
        if (progressPercent < 0) {
            progressPercent = 0;
        } else if (progressPercent > 100) {
            progressPercent = 100;
        }

        // A width of 0, as before layout, draws nothing.
        if (progressImage != null && width > 0) {

            progressImage.setImageBitmap(
                    TourMapHelper.drawProgessCircle(ctx, progressPercent, width, height)
            );
        }
    }


    // draws the progress once the view has been laid out
    public static void setProgressAfterLayout(final Context ctx, final ImageView progreessImage, final int progress) {

        progreessImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        int width = progreessImage.getWidth();
                        int height = progreessImage.getHeight();
                        setProgress(ctx, progreessImage, progress, height, height);

                        // Removing the listener stops redrawing on every later layout pass.
                        progreessImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
        );
    }
}
