// Replacement for kbeanie multipicker's ImagePicker and CameraImagePicker (not served here),
// written from their callers: the platform's ACTION_GET_CONTENT (gallery) and
// MediaStore.ACTION_IMAGE_CAPTURE (camera) intents, started with startActivityForResult from the
// fragment or activity; submit() copies the result into the cache location and hands ChosenImages
// to the callback, in the call itself.
package com.kbeanie.multipicker.api

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import java.io.File
import java.io.IOException

/** What the gallery and the camera picker share. */
abstract class ImagePickerImpl internal constructor(private val fragment: Fragment?, private val activity: Activity?) {
    private var callback: ImagePickerCallback? = null
    private var generateThumbnails = true
    private var cacheLocation = CACHE_APP_PICTURES

    internal val context: Context get() = fragment?.requireContext() ?: activity!!

    fun setImagePickerCallback(callback: ImagePickerCallback) {
        this.callback = callback
    }

    /** Thumbnails (longest side about 640 and 160 pixels) are made unless turned off here. */
    fun shouldGenerateThumbnails(generate: Boolean) {
        generateThumbnails = generate
    }

    /** ChosenImage here carries no metadata (size, orientation, ...), so there is none to make. */
    fun shouldGenerateMetadata(generate: Boolean) {
    }

    /**
     * Where copies go: 100 the app's external pictures folder (the default), 200 the external
     * cache, 300 the app's internal files; each falls back to the internal cache.
     */
    fun setCacheLocation(cacheLocation: Int) {
        this.cacheLocation = cacheLocation
    }

    internal fun start(intent: Intent, requestCode: Int) {
        if (fragment != null) fragment.startActivityForResult(intent, requestCode)
        else activity!!.startActivityForResult(intent, requestCode)
    }

    internal fun cacheDir(): File {
        val ctx = context
        val dir = when (cacheLocation) {
            CACHE_EXTERNAL_CACHE -> ctx.externalCacheDir
            CACHE_INTERNAL_FILES -> ctx.filesDir
            else -> ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        } ?: ctx.cacheDir
        return File(dir, "multipicker").apply { mkdirs() }
    }

    /** Hands what [make] returns to the callback, or its failure to onError. */
    internal fun report(make: () -> List<ChosenImage>) {
        val images = try {
            make()
        } catch (e: Exception) {
            callback?.onError(e.message ?: e.toString())
            return
        }
        callback?.onImagesChosen(images)
    }

    internal fun copyToCache(uri: Uri, name: String): File {
        val file = File(cacheDir(), name)
        val input = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot read $uri")
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }

    internal fun chosen(file: File, queryUri: Uri): ChosenImage {
        val thumbnail = if (generateThumbnails) thumbnail(file, "thumb", 640) else null
        val thumbnailSmall = if (generateThumbnails) thumbnail(file, "thumb-small", 160) else null
        return ChosenImage(file.absolutePath, queryUri.toString(), thumbnail, thumbnailSmall)
    }

    private fun thumbnail(file: File, suffix: String, maxSide: Int): String? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
        val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
        val out = File(file.parentFile, "${file.nameWithoutExtension}-$suffix.jpg")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        bitmap.recycle()
        return out.absolutePath
    }

    internal companion object {
        const val CACHE_APP_PICTURES = 100
        const val CACHE_EXTERNAL_CACHE = 200
        const val CACHE_INTERNAL_FILES = 300
    }
}

/** Picks images from the gallery (or any app that offers images). */
class ImagePicker : ImagePickerImpl {
    constructor(fragment: Fragment) : super(fragment, null)
    constructor(activity: Activity) : super(null, activity)

    fun pickImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        start(intent, PICK_IMAGE_DEVICE)
    }

    /** Takes the result data of [PICK_IMAGE_DEVICE]: one image (data) or several (clip data). */
    fun submit(data: Intent?) = report {
        val uris = ArrayList<Uri>()
        data?.clipData?.let { clip -> for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) } }
        if (uris.isEmpty()) data?.data?.let { uris.add(it) }
        if (uris.isEmpty()) throw IOException("The result holds no image")
        val stamp = System.currentTimeMillis()
        uris.mapIndexed { i, uri -> chosen(copyToCache(uri, "image-$stamp-$i.${extension(uri)}"), uri) }
    }

    private fun extension(uri: Uri): String =
        context.contentResolver.getType(uri)?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) } ?: "jpg"

    companion object {
        const val PICK_IMAGE_DEVICE = 3111
        const val PICK_IMAGE_CAMERA = 4222
    }
}

/**
 * Takes a photo with the camera app. The camera writes into a new MediaStore image (a content uri
 * the camera may write without a FileProvider; a plain file where MediaStore makes none), which
 * submit() copies into the cache location and then deletes.
 */
class CameraImagePicker : ImagePickerImpl {
    constructor(fragment: Fragment) : super(fragment, null)
    constructor(activity: Activity) : super(null, activity)

    private var outputPath: String? = null

    /** Starts the camera; returns where the photo goes, for [reinitialize] after recreation. */
    fun pickImage(): String {
        dropUnusedOutput()
        val name = "camera-${System.currentTimeMillis()}.jpg"
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        val uri = try {
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: Exception) {
            null
        } ?: Uri.fromFile(File(cacheDir(), name))
        val path = if (uri.scheme == "file") uri.path!! else uri.toString()
        outputPath = path
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        start(intent, ImagePicker.PICK_IMAGE_CAMERA)
        return path
    }

    /** Takes back the path [pickImage] returned, when the picker was made anew. */
    fun reinitialize(path: String) {
        outputPath = path
    }

    /** Takes the result of [ImagePicker.PICK_IMAGE_CAMERA]; the photo is where the camera wrote it. */
    fun submit(data: Intent?) {
        val path = outputPath
        report {
            if (path == null) throw IOException("No camera output: call pickImage() or reinitialize() first")
            val file = if (path.startsWith("content:")) {
                val uri = Uri.parse(path)
                copyToCache(uri, "camera-${System.currentTimeMillis()}.jpg").also {
                    context.contentResolver.delete(uri, null, null)
                }
            } else File(path)
            if (!file.exists() || file.length() == 0L) throw IOException("The camera wrote no photo to $path")
            outputPath = null
            listOf(chosen(file, Uri.fromFile(file)))
        }
    }

    // A capture that was cancelled leaves its empty MediaStore image; it goes before the next one.
    private fun dropUnusedOutput() {
        val old = outputPath ?: return
        if (old.startsWith("content:")) {
            try {
                context.contentResolver.delete(Uri.parse(old), null, null)
            } catch (e: Exception) {
                // already gone
            }
        }
    }
}
