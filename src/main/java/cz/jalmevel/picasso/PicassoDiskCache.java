/*
 * Two-level image cache for Picasso: an in-memory LRU cache backed by bitmap files on storage,
 * each named by URL-encoding its cache key. Reads check memory first and copy a decoded file into
 * memory; writes go to both levels. size, maxSize and both clear methods act on the memory level
 * only, so files already written stay on storage.
 */
package cz.jalmevel.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Cache;
import com.squareup.picasso.LruCache;

import cz.jalmevel.util.IOUtils;
import cz.jalmevel.util.Images;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.taltevik.StorageHelper;

public class PicassoDiskCache implements Cache {
	
	public static final String FILESYSTEM_CACHE_PATH = "picasso_cache";

	private LruCache memoryCache;

	public PicassoDiskCache(Context context) {
		this.memoryCache = new LruCache(context);
	}
	
	
	@Override
	public void clear() {
		memoryCache.clear();

	}

	@Override
	public void clearKeyUri(String key) {
		memoryCache.clearKeyUri(key);
	}

	@Override
	public Bitmap get(String key) {
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}

		File file = StorageHelper.getInstance().findFile(FILESYSTEM_CACHE_PATH + "/" + url2Filename(key));

		if (file != null) {
			bitmap = Images.decodeBitmap(file);
			if (bitmap != null) {
				memoryCache.set(key, bitmap);
			}
			return bitmap;
		}

		return null;
	}


	@Override
	public void set(String key, Bitmap bitmap) {
		memoryCache.set(key, bitmap);

		// Writes under the Caches/ prefix and passes the pixel count (width times height) to the
		// storage helper. A null file means no file was given, and only the memory copy is kept.
		File file = StorageHelper.getInstance().saveFile("Caches/" + FILESYSTEM_CACHE_PATH + "/" + url2Filename(key), bitmap.getWidth() * bitmap.getHeight());
		if (file != null) {
			// Parent folders are created first so the encoder has a directory to write into.
			IOUtils.ensureDirExists(file.getParentFile());
			Images.encodeBitmap(bitmap, file);
		}
	}
	
	

	@Override
	public int maxSize() {
		return memoryCache.maxSize();
	}

	@Override
	public int size() {
		return memoryCache.size();
	}

	
	private String url2Filename(String url) {
		try {
			return URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("UTF-8 is not supported?", e);
		}
	}
	

}
