/*
 * Binds a bitmap decoded from a file path into a recycled ImageViewHolder. The mapper context
 * supplies an optional LruCache under BITMAP_CACHE and the target size under IMAGE_WIDTH and
 * IMAGE_HEIGHT. A cached bitmap is shown at once; on a miss an AsyncTask decodes it and caches any
 * non-null result.
 */
package cz.jalmevel.widget.dynamics;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.LruCache;

import cz.jalmevel.util.AsyncTasks;
import cz.jalmevel.util.Images;
import cz.jalmevel.widget.dynamics.ImageWidget.ImageViewHolder;

@Deprecated
public abstract class AsyncImageFileViewMapper extends DynamicWidget<ImageViewHolder> {

    public final String imagePath;

    public AsyncImageFileViewMapper(long id, String imagePath) {
        super(id);
        this.imagePath = imagePath;
    }

    @Override
    public void map(final Context context, MapperContext mapperContext, final ImageViewHolder holder) {

        // The holder still carries the id of the widget it last showed, so a mismatch means the
        // view was recycled and its old image is hidden until the new one is ready.
        if (holder.id != id) {
            holder.imageView.setVisibility(View.INVISIBLE);
        }

        // Must run after the check above, because super.map overwrites holder.id with this
        // widget's id.
        super.map(context, mapperContext, holder);

        final LruCache<Long, Bitmap> bitmapCache = (LruCache<Long, Bitmap>) mapperContext.getParameter("BITMAP_CACHE");

        Bitmap bitmap = null;

        if (bitmapCache != null) {
            bitmap = bitmapCache.get(id);
        }

        if (bitmap != null) {
            showThumbnail(holder.imageView, bitmap);
            return;
        }

        AsyncTasks.executeAsyncTask(new AsyncTask<Object, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Object... params) {
                // params follows the array built below, width, height and path, so the size
                // parameters must be Integer objects.
                return Images.decodeBitmap((Integer) params[0], (Integer) params[1], (String) params[2]);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);

                // LruCache does not accept null values
                if (bitmapCache != null && result != null) {
                    bitmapCache.put(id, result);
                }

                // By now the view may have been rebound to another widget, so the bitmap is shown
                // only if the holder still has this id.
                if (result != null && holder.id == id) {
                    showThumbnail(holder.imageView, result);
                }
            }
        }, new Object[]{mapperContext.getParameter("IMAGE_WIDTH"), mapperContext.getParameter("IMAGE_HEIGHT"), imagePath});
    }

    protected void showThumbnail(ImageView imageView, Bitmap result) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(result);
    }
}
