/*
 * Binds a bitmap decoded from an Android resource into a recycled ImageViewHolder. An optional
 * LruCache under the BITMAP_CACHE parameter is checked by widget id first. On a miss an AsyncTask
 * decodes the resource with BitmapFactory, caches a non-null result, and shows it only if the
 * holder still belongs to this widget.
 */
package cz.jalmevel.widget.dynamics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.LruCache;

import cz.jalmevel.util.AsyncTasks;
import cz.jalmevel.widget.dynamics.ImageWidget.ImageViewHolder;

@Deprecated
public abstract class AsyncImageResourceViewMapper extends DynamicWidget<ImageViewHolder> {

    public final int imageResourceId;

    public AsyncImageResourceViewMapper(long id, int imageResourceId) {
        super(id);
        this.imageResourceId = imageResourceId;
    }

    @Override
    public void map(final Context context, MapperContext mapperContext, ImageViewHolder hold) {

        // A different id on the holder means it was recycled, so the previous row's image is
        // hidden while this one loads.
        if (hold.id != id) {
            hold.imageView.setVisibility(View.INVISIBLE);
        }

        // Runs after the comparison because super.map writes this widget's id into the holder.
        super.map(context, mapperContext, hold);

        final LruCache<Long, Bitmap> bitmapCache = (LruCache<Long, Bitmap>) mapperContext.getParameter("BITMAP_CACHE");

        // The anonymous task below reads holder later, so it uses this final copy.
        final ImageViewHolder holder = hold;

        Bitmap bitmap = null;

        if (bitmapCache != null) {
            bitmap = (Bitmap) bitmapCache.get(id);
        }

        if (bitmap != null) {
            showThumbnail(holder.imageView, bitmap);
        } else {
            AsyncTasks.executeAsyncTask(new AsyncTask<Object, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Object... params) {
                    // decodeResource returns null for a resource it cannot decode; onPostExecute
                    // then neither caches nor shows anything.
                    return BitmapFactory.decodeResource(context.getResources(), (int) params[0]);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);

                    // LruCache does not accept null values
                    if (bitmapCache != null && result != null) {
                        bitmapCache.put(id, result);
                    }

                    // Loading finishes later, so the holder may have been rebound in the meantime;
                    // the id check stops a stale bitmap from landing in another row.
                    if (result != null && holder.id == id) {
                        showThumbnail(holder.imageView, result);
                    }
                }
            }, new Object[]{imageResourceId});
        }
    }

    protected void showThumbnail(ImageView imageView, Bitmap bitmap) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
    }
}
