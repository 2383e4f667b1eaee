/*
 * Fills the photo pager from a list of photos carried in the launching intent. It opens on the
 * photo with the requested id and keeps the action bar title as "current/total". loadData reads
 * the list back, and loadPhoto binds each page's caption and image from it.
 */
package de.dalrodex.rother_touren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import cz.jalmevel.BaseApp;
import cz.jalmevel.util.B;
import cz.jalmevel.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoPagerActivity extends AbstractPhotoPagerActivity {
	private static final String PARAM_SELECTED_ID = "PARAM_SELECTED_ID";
	private static final String PARAM_PHOTOS = "PARAM_PHOTOS";

	public static class Photo implements Serializable {
		private static final long serialVersionUID = 1L;

		public Long id;
		public String url;
		public String title;
		public String path;
	}

	private List<Photo> photos = new ArrayList<Photo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Long id = B.getLong(getIntent(), PARAM_SELECTED_ID, -1L);
			if (getSupportActionBar() != null) {
				// Page 0 is shown first, so five photos start with the title "1/5".
				getSupportActionBar().setTitle("1/" + photos.size());
			}
			for (int i = 0; i < photos.size(); i++) {
				Photo photo = photos.get(i);
				// Compares values, so a photo with a null id never matches; with no match the
				// pager stays on the first page.
				if (id.equals(photo.id)) {
					mViewPager.setCurrentItem(i);
					break;
				}
			}
		}
	}

	@Override
	protected void loadData() {
		photos = (List<Photo>) getIntent().getSerializableExtra(PARAM_PHOTOS);
	}

	@Override
	protected int getPhotoCount() {
		return photos.size();
	}

	@Override
	public void onPageSelected(int position) {
		if (getSupportActionBar() != null) {
			// Turns the zero-based position into a one-based label: position 2 of 5 gives "3/5".
			getSupportActionBar().setTitle((position + 1) + "/" + photos.size());
		}
	}

	@Override
	protected void loadPhoto(PhotoView imageView, TextView txtCaption,
			int position) {
		Photo photo = photos.get(position);
		txtCaption.setText(StringUtils.nevl(photo.title));
		// Picasso fetches the image from the url in the background and sets it on the view when
		// ready.
		BaseApp.getPicasso().load(photo.url).into(imageView);
	}

	public static Intent intent(Context context, ArrayList<Photo> photos,
			long selectedPhotoId) {
		Intent intent = new Intent(context, PhotoPagerActivity.class);
		// The cast selects the Serializable overload, which loadData reads back with
		// getSerializableExtra.
		intent.putExtra(PARAM_PHOTOS, (Serializable) photos);
		intent.putExtra(PARAM_SELECTED_ID, selectedPhotoId);
		return intent;
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}
}
