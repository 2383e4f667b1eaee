/*
 * Shows photos in a swipeable pager whose pages are built by an inner adapter. onCreate asks the
 * subclass to load its data, attaches the adapter and registers the activity as page listener. The
 * adapter calls back into the activity, and from there into the subclass hooks getPhotoCount and
 * loadPhoto.
 */
package de.dalrodex.rother_touren;

import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import de.dalrodex.library.BaseActivity;

public abstract class AbstractPhotoPagerActivity extends BaseActivity implements
		OnPageChangeListener {
	protected ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);

		// Must run before the adapter is attached, because the pager asks getCount, and so
		// getPhotoCount, as soon as it gets an adapter.
		loadData();
		PhotoPagerAdapter adapter = new PhotoPagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(adapter);
		mViewPager.addOnPageChangeListener(this);
	}

	protected abstract void loadData();

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected View instantiatePhoto(ViewGroup container, int position) {
		// Inflated without a parent; adding it to the container below supplies the full-size
		// layout parameters.
		View view = getLayoutInflater().inflate(R.layout.activity_photo_page, null);
		PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_1);
		TextView txtCaption = (TextView) view.findViewById(R.id.txtCaption);

		container.addView(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// The returned view also serves as the page key that destroyItem and isViewFromObject
		// receive.
		loadPhoto(photoView, txtCaption, position);
		return view;
	}

	protected abstract int getPhotoCount();

	protected abstract void loadPhoto(PhotoView photoView, TextView txtCaption, int position);

	class PhotoPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return getPhotoCount();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			return instantiatePhoto(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key.
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Zero-based index as text, so the first page is titled "0".
			return String.valueOf(position);
		}
	}
}
