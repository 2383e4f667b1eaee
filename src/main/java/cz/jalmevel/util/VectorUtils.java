package cz.jalmevel.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class VectorUtils {

    /**
     * The drawable must have positive intrinsic width and height, otherwise Bitmap.createBitmap
     * throws.
     */
    private static BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Any failure, including a missing resource or a null view, is swallowed and reported as
     * false.
     */
    public static boolean setBackground(Context context, View view, int drawableId, int colorId) {

        try {
            Drawable drawable = DrawableCompat.wrap(VectorDrawableCompat.create(view.getResources(), drawableId, view.getContext().getTheme()));
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorId));

            // setBackground exists only from API 16; older devices need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public static boolean setCompoundDrawablesWithIntrinsicBoundsTop(Context context, TextView view, int drawableId, int colorId) {
        // Only the top slot holds a drawable; the other colors are ignored because their drawable
        // ID is 0.
        return setCompoundDrawablesWithIntrinsicBounds(context, view, new int[]{0, drawableId, 0, 0}, new int[]{colorId, colorId, colorId, colorId});
    }

    public static boolean setCompoundDrawablesWithIntrinsicBoundsRight(Context context, TextView view, int drawableId, int colorId) {
        return setCompoundDrawablesWithIntrinsicBounds(context, view, new int[]{0, 0, drawableId, 0}, new int[]{0, 0, colorId, 0});
    }

    public static boolean setCompoundDrawablesWithIntrinsicBoundsLeft(Context context, TextView view, int drawableId, int colorId) {
        return setCompoundDrawablesWithIntrinsicBounds(context, view, new int[]{drawableId, 0, 0, 0}, new int[]{colorId, 0, 0, 0});
    }

    /**
     * Nastavi ikonky (drawables) pro TextView.
     *
     * @param context   kontext
     * @param view      view
     * @param drawables ID of {@link Drawable} pro Left, Top, Right, Bottom.
     * @param colors    ID barev pro Left, Top, Right, Bottom.
     * @return true v pripade, ze se povedlo je nastavit, jinak false.
     */
    public static boolean setCompoundDrawablesWithIntrinsicBounds(Context context, TextView view, @DrawableRes int[] drawables, @ColorRes int[] colors) {
        // Defaults to clearing every slot whose ID is 0 instead of keeping the current drawable.
        return setCompoundDrawablesWithIntrinsicBounds(context, view, drawables, colors, true);
    }

    /**
     * Nastavi ikonky (drawables) pro TextView.
     *
     * @param context      kontext
     * @param view         view
     * @param drawables    ID of {@link Drawable} pro Left, Top, Right, Bottom.
     * @param colors       ID barev pro Left, Top, Right, Bottom.
     * @param ignoreEmpty  zda se ma ignorovat pro hodnoty equals 0.
     *                     Pokud je TRUE, tak se nastavi hodnoty na null
     *                     (skryje obrázky), jinak zustanou puvodni.
     * @return true v pripade, ze se povedlo je nastavit, jinak false.
     */
    public static boolean setCompoundDrawablesWithIntrinsicBounds(Context context, TextView view,
                                                                  @DrawableRes int[] drawables,
                                                                  @ColorRes int[] colors,
                                                                  boolean ignoreEmpty) {

        // The length check is outside the try, so a wrong size throws instead of returning false.
        if (drawables.length != 4 || colors.length != 4) {
            throw new RuntimeException("Invalid size of arrays drawableRes and colorTints. lenght != 4");
        }

        try {
            Drawable[] iconDrawables = new Drawable[4];
            Drawable[] viewDrawables = view.getCompoundDrawables();

            for (int i = 0; i < drawables.length; i++) {
                int drawableId = drawables[i];

                // Slot order is left, top, right, bottom, matching getCompoundDrawables and the
                // setter below.
                if (drawableId == Resources.ID_NULL) {
                    iconDrawables[i] = ignoreEmpty ? null : viewDrawables[i];
                } else {

                    Drawable drawable = VectorDrawableCompat.create(view.getResources(), drawableId, view.getContext().getTheme());
                    iconDrawables[i] = DrawableCompat.wrap(drawable);
                    // SRC_IN tinting recolors every opaque pixel of the vector to the single given
                    // color.
                    DrawableCompat.setTintMode(iconDrawables[i], PorterDuff.Mode.SRC_IN);
                    DrawableCompat.setTint(iconDrawables[i], ContextCompat.getColor(context, colors[i]));
                }
            }

            // Intrinsic bounds are applied to all four slots, so each icon shows at its own size.
            view.setCompoundDrawablesWithIntrinsicBounds(iconDrawables[0], iconDrawables[1], iconDrawables[2], iconDrawables[3]);
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
