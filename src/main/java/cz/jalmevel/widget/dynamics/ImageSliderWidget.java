/*
 * Builds an image carousel once and returns that same view on every later call. Each SliderImage
 * becomes one slide, with its guid stored in the slide's bundle and portrait images fitted inside
 * instead of cropped. The showBlackBar flag picks the slide type and also shows or hides the zoom
 * icon. With fewer than two images, cycling and the indicator are turned off. A transparent cover
 * then takes every touch and turns a tap into a click on the last slide built.
 */
package cz.jalmevel.widget.dynamics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.ImageSliderPicassoFactory;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import cz.jalmevel.utils.R;

import java.util.List;

public class ImageSliderWidget extends DynamicWidget<ViewHolder> implements BaseSliderView.OnSliderClickListener {
    /**
     * Cached root view, filled on the first getView call; isRecycleView returns false, so this
     * single instance is handed back each time.
     */
    private View convertView = null;

    public static final String IMAGE_GUID_PARAM = "imageGuid";
    protected List<SliderImage> keys = null;
    protected Context context = null;
    /**
     * When true, slides are TextSliderView and the zoom icon is shown; when false, they are
     * DefaultSliderView and the icon is removed.
     */
    protected boolean showBlackBar = true;

    public ImageSliderWidget(long id, Context context, List<SliderImage> keys) {
        super(id);
        this.context = context;
        this.keys = keys;
    }

    public ImageSliderWidget(long id, Context context, List<SliderImage> keys, boolean showBlackBar) {
        super(id);
        this.context = context;
        this.keys = keys;
        this.showBlackBar = showBlackBar;
    }

    @Override
    public View getView(Context context, LayoutInflater inflater) {
        // Slides are added only on this first pass, so changing keys afterwards has no effect on
        // the view already built.
        if(convertView == null) {
            convertView = inflate(inflater);

            SliderLayout sliderShow = (SliderLayout) convertView.findViewById(R.id.slider);
            BaseSliderView sliderView = null;
            // keys must not be null; an empty list adds no slides and leaves sliderView null.
            for(SliderImage si : keys) {
                if(showBlackBar) {
                    sliderView = new TextSliderView(context);
                } else {
                    sliderView = new DefaultSliderView(context);
                }

                sliderView.setPicasso(ImageSliderPicassoFactory.getPicasso(context));
                // Each slide gets a fresh bundle, and the guid is written under IMAGE_GUID_PARAM
                // here and again under "extra" below.
                sliderView.bundle(new Bundle()).getBundle().putString(IMAGE_GUID_PARAM, String.valueOf(si.guid));
                sliderView
                        .description(null)
                        .image(si.imagePath)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);

                sliderView.getBundle().putString("extra", String.valueOf(si.guid));

                // This replaces the CenterCrop set in the chain above, so only the orientation
                // decides the final scale type.
                if(si.isPortrait) {
                    sliderView.setScaleType(BaseSliderView.ScaleType.CenterInside);
                } else {
                    sliderView.setScaleType(BaseSliderView.ScaleType.CenterCrop);
                }

                // On a failed load the error drawable stays visible instead of the slide
                // vanishing.
                sliderView.errorDisappear(false).error(R.drawable.placeholder_error);

                sliderShow.addSlider(sliderView);
            }

            sliderShow.setPresetTransformer(SliderLayout.Transformer.Accordion);
            sliderShow.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            // The same interval is used for every slide.
            sliderShow.setDuration(20000);

            // Also true for an empty list; for example, one image gives a static slide with no
            // dots and the cover shown.
            if(keys.size() < 2) {
                sliderShow.stopAutoCycle();
                sliderShow.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                View cover = convertView.findViewById(R.id.cover);
                cover.setVisibility(View.VISIBLE);
                // sliderView is the last slide built in the loop, which is the only one when there
                // is a single key, or null when keys is empty.
                SliderCover sliderCover = new SliderCover(sliderView);
                cover.setOnTouchListener(sliderCover);
                cover.setOnClickListener(sliderCover);
            }

            ImageView zoom = (ImageView)convertView.findViewById(R.id.zoom);
            if(showBlackBar) {
                zoom.setVisibility(View.VISIBLE);
            } else {
                zoom.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_image_slider;
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    @Override
    public boolean isRecycleView() {
        return false;
    }

    public static class SliderImage {
        public long guid = 0;
        public String imagePath = null;
        public boolean isPortrait = false;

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
    }

    /**
     * Lies over a non-cycling slider and forwards taps on the cover to the widget's slide click
     * handler.
     */
    private class SliderCover implements View.OnTouchListener, View.OnClickListener {
        private BaseSliderView sliderView = null;

        public SliderCover(BaseSliderView sliderView) {
            this.sliderView = sliderView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the finger-up event becomes a click, so a press followed by a release fires
            // exactly one onClick.
            if(event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }

            // Returning true for every event keeps the touches from reaching the slider
            // underneath, which blocks swiping.
            return true;
        }

        @Override
        public void onClick(View v) {
            // Guards the empty-list case, where no slide was built and the tap is ignored.
            if(sliderView != null) {
                onSliderClick(sliderView);
            }
        }
    }
}
