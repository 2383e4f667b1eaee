/*
 * Builds a one-time image carousel from a list of SliderImage entries using the daimajia slider
 * library. getView inflates the layout once and adds one slider page per entry: a captioned page
 * or a plain page, depending on showBlackBar. Each page loads its image through a shared Picasso
 * instance and carries the entry's guid in its bundle. The whole slider then gets its transition,
 * indicator and auto-cycle settings. The inflated view is cached in convertView, so later calls
 * return the same view and ignore any later change to keys or showBlackBar.
 */
package cz.jalmevel.widget.statics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.ImageSliderPicassoFactory;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import cz.jalmevel.util.StringUtils;
import cz.jalmevel.utils.R;

import java.util.List;

/**
 * Registers itself as every page's click listener in getView.
 */
public class ImageSliderWidget extends StaticWidget implements BaseSliderView.OnSliderClickListener {

    // ==================================================================================
    // class -> SliderImage

    public static class SliderImage {

        /**
         * guid is copied into each page's bundle. A positive imageRes wins over imagePath.
         * isPortrait chooses fit-inside instead of crop.
         */
        public long guid;
        public String imagePath;
        public int imageRes;
        public boolean isPortrait;

        /**
         * Leaves imageRes at 0, so the page loads from imagePath.
         */
        public SliderImage(long guid, String imagePath) {
            this.guid = guid;
            this.imagePath = imagePath;
            this.isPortrait = false;
        }

        public SliderImage(long guid, String imagePath, boolean isPortrait) {
            this.guid = guid;
            this.imagePath = imagePath;
            this.isPortrait = isPortrait;
        }

        /**
         * Leaves imagePath null, so imageRes must be positive for the page to get an image source.
         */
        public SliderImage(long guid, int imageRes, boolean isPortrait) {
            this.guid = guid;
            this.imageRes = imageRes;
            this.isPortrait = isPortrait;
        }
    }

    // ==================================================================================
    // class -> ImageSliderWidget

    public static final String IMAGE_GUID_PARAM = "imageGuid";

    protected Context context;
    protected View convertView = null;
    protected List<SliderImage> keys;
    protected boolean showBlackBar;


    /**
     * showBlackBar defaults to true, giving captioned pages and a visible zoom icon.
     */
    public ImageSliderWidget(Context context, List<SliderImage> imageKeyFilenames) {
        this.context = context;
        this.keys = imageKeyFilenames;
        this.showBlackBar = true;
    }

    public ImageSliderWidget(Context context, List<SliderImage> imageKeyFilenames, boolean showBlackBar) {
        this.context = context;
        this.keys = imageKeyFilenames;
        this.showBlackBar = showBlackBar;
    }

    /** {@inheritDoc} **/
    @Override
    public void redraw() {
        super.redraw();
    }

    /** {@inheritDoc} **/
    @Override
    public View getView(final Context context, LayoutInflater inflater) {

        // Pages are built only on the first call. After onViewDestroyed the adapter asks again,
        // and this same cached view is returned.
        if (convertView == null) {

            convertView = inflater.inflate(getViewLayoutId(), null);

            SliderLayout sliderShow = (SliderLayout) convertView.findViewById(R.id.slider);

            for (SliderImage sliderImage : keys) {

                BaseSliderView sliderView;
                if (showBlackBar) {
                    sliderView = new TextSliderView(context);
                } else {
                    sliderView = new DefaultSliderView(context);
                }

                sliderView.setPicasso(ImageSliderPicassoFactory.getPicasso(context));
                // Stores the guid as text under IMAGE_GUID_PARAM and again under "extra", so guid
                // 42 becomes "42" in the page's bundle.
                sliderView.bundle(new Bundle()).getBundle().putString(IMAGE_GUID_PARAM, String.valueOf(sliderImage.guid));
                sliderView.getBundle().putString("extra", String.valueOf(sliderImage.guid));

    	        // The CenterCrop set here is replaced by the portrait check below.
    	        sliderView.description(null)
    	                  .setScaleType(BaseSliderView.ScaleType.CenterCrop)
    	                  .setOnSliderClickListener(this);

                // A positive resource id takes priority. With imageRes 0 and a null or empty path,
                // the page gets no image source at all.
                if (sliderImage.imageRes > 0) {
                    sliderView.image(sliderImage.imageRes);
                } else if (StringUtils.isNotEmpty(sliderImage.imagePath)) {
                    sliderView.image(sliderImage.imagePath);
                }

                // Portrait images are fitted whole inside the frame instead of being cropped to
                // fill it.
                if (sliderImage.isPortrait) {
                    sliderView.setScaleType(BaseSliderView.ScaleType.CenterInside);
                } else {
                    sliderView.setScaleType(BaseSliderView.ScaleType.CenterCrop);
                }

                // Keeps a page whose image fails to load and shows placeholder_error in its place.
                sliderView.errorDisappear(false);
                sliderView.error(R.drawable.placeholder_error);

                sliderShow.addSlider(sliderView);
            }

            sliderShow.setPresetTransformer(SliderLayout.Transformer.Accordion);
            sliderShow.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            // Auto-cycle interval of 20000 ms, so each page stays 20 seconds.
            sliderShow.setDuration(20000L);

            // With zero or one image there is nothing to cycle to, so auto-cycling is turned off.
            if (keys.size() < 2) {
                sliderShow.stopAutoCycle();
            }

            // The zoom icon is shown only together with the captioned pages.
            ImageView zoom = (ImageView) convertView.findViewById(R.id.zoom);
            if (showBlackBar) {
                zoom.setVisibility(View.VISIBLE);
            } else {
                zoom.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    /** {@inheritDoc} **/
    @Override
    public int getViewLayoutId() {
        return R.layout.widget_image_slider;
    }

    /** {@inheritDoc} **/
    @Override
    public void onSliderClick(BaseSliderView slider) {
    }
}
