/*
 * Narrows the return types of Glide's RequestManager, so calls made through this manager return
 * GlideRequest and GlideRequests instead of the base builder and manager types. That lets chained
 * calls reach the methods those subclasses add. as() is the single place where a GlideRequest is
 * built. The asX, load and download methods call the superclass, which builds its requests through
 * as(), and then cast the result. setRequestOptions makes sure the default options this manager
 * stores are always GlideOptions.
 */
package de.dalrodex.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager{

    public GlideRequests(
            @NonNull Glide glide,
            @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode,
            @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @NonNull
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // Every request of this manager starts here, so the casts in the methods below rely on
        // this returning a GlideRequest.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public synchronized GlideRequests applyDefaultRequestOptions(
            @NonNull RequestOptions requestOptions) {
        // applyDefaultRequestOptions merges into the existing defaults, while
        // setDefaultRequestOptions replaces them. Both return this manager, so the cast only
        // restores the subclass type for chaining.
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    @NonNull
    public synchronized GlideRequests setDefaultRequestOptions(
            @NonNull RequestOptions requestOptions) {
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    @NonNull
    @Override
    public GlideRequests addDefaultRequestListener(RequestListener<Object> listener) {
        // The listener is attached to every request this manager starts afterwards.
        return (GlideRequests) super.addDefaultRequestListener(listener);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        // The superclass calls as() with Bitmap and applies its decoding options, so the returned
        // builder is a GlideRequest.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable String string) {
        // Like the other load overloads, this starts from asDrawable, so the result loads into a
        // Drawable.
        return (GlideRequest<Drawable>) super.load(string);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        // The id names a raw or drawable resource of the app.
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Override
    @Deprecated
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<File> downloadOnly() {
        // downloadOnly and download yield the cached source File rather than a decoded image.
        return (GlideRequest<File>) super.downloadOnly();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<File> download(@Nullable Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Options that aren't GlideOptions are copied onto a new GlideOptions, so the stored
        // defaults always have that type.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
