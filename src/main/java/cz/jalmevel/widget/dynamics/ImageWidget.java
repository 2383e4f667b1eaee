/*
 * Binds either a remote image URI or a drawable resource into a reused image view, and starts the
 * given intent when the image is tapped. When neither source is set, the view is hidden.
 */
package cz.jalmevel.widget.dynamics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import cz.jalmevel.BaseApp;
import cz.jalmevel.util.EmptinessChecker;
import cz.jalmevel.utils.R;

public class ImageWidget extends DynamicWidget<ImageWidget.ImageViewHolder> implements View.OnClickListener {

    public static final String IMAGE_GUID_PARAM = "imageGuid";
    private Uri imageUri = null;
    private Integer resourceId = null;
    private Intent intent = null;

    public ImageWidget(long id, Uri imageUri, Intent intent) {
        super(id);
        this.imageUri = imageUri;
        this.intent = intent;
    }

    public ImageWidget(long id, Integer resourceId, Intent intent) {
        super(id);
        this.resourceId = resourceId;
        this.intent = intent;
    }

    @Override
    public void map(Context context, MapperContext mapperContext, ImageViewHolder viewHolder) {
        super.map(context, mapperContext, viewHolder);

        viewHolder.imageView.setOnClickListener(this);

        // The URI is checked first; each constructor sets only one of the two sources.
        if(EmptinessChecker.isNotEmpty(imageUri)) {
            BaseApp.getPicasso().load(imageUri)
                    .placeholder(R.drawable.placeholder_loading)
                    .error(R.drawable.placeholder_error)
                    .into(viewHolder.imageView);
        } else if(resourceId != null) {
            // Cancels any Picasso load still pending on this recycled view, so an earlier URI
            // image cannot land on top of the resource image.
            BaseApp.getPicasso().cancelRequest(viewHolder.imageView);
            viewHolder.imageView.setImageDrawable(null);
            viewHolder.imageView.setBackgroundResource(resourceId);
        }

        // GONE when both sources are empty, so a widget without an image takes no space.
        viewHolder.imageView.setVisibility(EmptinessChecker.isOneNotEmpty(resourceId, imageUri)
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public ImageViewHolder createViewHolder(View convertView) {
        ImageViewHolder viewHolder = new ImageViewHolder();
        viewHolder.imageView = (ImageView)convertView.findViewById(R.id.image);

        return viewHolder;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_image;
    }

    @Override
    public void onClick(View v) {
        if(intent != null) {
            // The intent is started from the tapped view's context; with a null intent the tap
            // does nothing.
            v.getContext().startActivity(intent);
        }
    }

    public static class ImageViewHolder extends ViewHolder {
        public ImageView imageView;
    }
}
