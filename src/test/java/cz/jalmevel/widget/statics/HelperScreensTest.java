/*
 * Drives cz.jalmevel screens and widgets under Robolectric the way a caller would: a draggable
 * static widget list, a dynamic image slider, a one-button dialog, web view fragments and the
 * upgrade dialog. SettingsActivity and HostActivity are test hosts. The preference listener
 * appends to the static prefEvents list, HostActivity collects dialog events, and the tests read
 * these lists after clicks. After each show or click the main looper is idled, so posted dialog,
 * fragment and slider work runs before the assertions.
 */
package cz.jalmevel.widget.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.daimajia.slider.library.ImageSliderPicassoFactory;
import com.daimajia.slider.library.SliderLayout;
import com.squareup.picasso.Picasso;

import cz.jalmevel.BaseApp;
import cz.jalmevel.WebViewFragment;
import cz.jalmevel.apptemplate.AppUpgradeDialogFragment;
import cz.jalmevel.dialog.DialogEvent;
import cz.jalmevel.dialog.DialogListener;
import cz.jalmevel.dialog.OneButtonDialog;
import cz.jalmevel.utils.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The screens and widgets of cz.jalmevel that the app itself does not call, each run once
 * the way a caller would use it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HelperScreensTest {

    /**
     * Shared by every SettingsActivity, including the one built by recreate, and never cleared, so
     * the expected list holds only while a single test writes to it.
     */
    static final List<String> prefEvents = new ArrayList<>();

    /** A draggable list with a text, a preference and an image slider. */
    public static class SettingsActivity extends DraggableStaticWidgetListActivity {

        @Override
        protected void createWidgets(StaticWidgetListModel model) {
            // Id 1 for the text widget; the colours set here are what the test reads back from its
            // TextView.
            TextWidget text = new TextWidget(1, "Zugspitze");
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.YELLOW);
            model.add(text);
            SharedPreferences prefs = getSharedPreferences("test", MODE_PRIVATE);
            // Key units, with entries Metric and Imperial mapped to values m and i and default m,
            // stored in the private test preferences; the listener logs each tap and each pick.
            model.add(new PreferenceWidget("units", "Units", new ColorDrawable(Color.RED),
                    new String[] {"Metric", "Imperial"}, new String[] {"m", "i"}, "m", prefs,
                    new PreferenceWidget.PreferenceListener() {
                        public void onClick(String key) { prefEvents.add("click " + key); }
                        public void onSet(String key, String value) { prefEvents.add(key + "=" + value); }
                    }));
            // Two slides with ids 7 and 8, one from a drawable resource and one from a file URL.
            model.add(new ImageSliderWidget(this, Arrays.asList(
                    new ImageSliderWidget.SliderImage(7, R.drawable.placeholder_loading, false),
                    new ImageSliderWidget.SliderImage(8, "file:///nowhere/8.png", true))));
        }
    }

    /** A host that records the dialog events it gets. */
    public static class HostActivity extends FragmentActivity implements DialogListener {

        /**
         * Each event is recorded as name and type joined by a space, in arrival order.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onDialogEvent(DialogEvent event) {
            events.add(event.name + " " + event.type);
        }
    }

    @Test
    public void staticWidgetListShowsDragsAndSurvivesRecreate() {
        // setup takes the activity through create, start, resume and visible, so the widget list
        // exists.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        DraggableStaticWidgetListView list = (DraggableStaticWidgetListView) activity.findViewById(R.id.widgetList);
        // One child for each widget added in createWidgets.
        assertEquals(3, list.getChildCount());

        // text widget: its text and colours
        TextView text = (TextView) list.getChildAt(0);
        // The first child is cast straight to TextView, so the text widget's row is the TextView
        // itself.
        assertEquals("Zugspitze", text.getText().toString());
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        assertEquals(Color.YELLOW, ((ColorDrawable) text.getBackground()).getColor());

        // preference widget: shows the stored choice, a tap offers the entries and stores the pick
        View pref = list.getChildAt(1);
        TextView entry = (TextView) pref.findViewById(R.id.widget_preference_entry);
        assertEquals("Units", ((TextView) pref.findViewById(R.id.widget_preference_title)).getText().toString());
        assertEquals("Metric", entry.getText().toString());
        // The click opens a list dialog. Choosing item 1 selects Imperial, which updates the entry
        // text, writes i to the preferences, and calls onClick and then onSet.
        pref.performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Imperial", entry.getText().toString());
        assertEquals("i", activity.getSharedPreferences("test", Context.MODE_PRIVATE).getString("units", null));
        assertEquals(Arrays.asList("click units", "units=i"), prefEvents);

        // image slider widget: two slides, each with its guid in the bundle and an image shown
        SliderLayout slider = (SliderLayout) list.getChildAt(2).findViewById(R.id.slider);
        // Idling lets the slider add its slides before the current one is read; the first slide
        // carries guid 7 as a string.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", slider.getCurrentSlider().getBundle().getString(ImageSliderWidget.IMAGE_GUID_PARAM));

        // a long press picks the text row up; moving past the middle of the next row swaps them
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measuring with an unspecified height gives the list its full content height, and the
        // layout gives the rows real coordinates for the touch events.
        list.layout(0, 0, 480, list.getMeasuredHeight());
        text.performLongClick();
        // The move lands one pixel above the preference row's bottom, past its middle, and the up
        // event drops the text row there. The text row becomes the second child and the adapter's
        // second item.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, pref.getBottom() - 1, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, pref.getBottom() - 1, 0));
        assertSame(text, list.getChildAt(1));
        assertTrue(activity.adapter.get(1) instanceof TextWidget);

        // rotation: the recreated screen shows the widgets again
        controller.recreate();
        // The recreated activity builds its list again, so the new instance also has three
        // children.
        DraggableStaticWidgetListView again = (DraggableStaticWidgetListView) controller.get().findViewById(R.id.widgetList);
        assertEquals(3, again.getChildCount());
    }

    @Test
    public void dynamicSliderBuildsItsSlides() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Id 5 and one slide with id 9 from a file URL; the view is built directly and set as the
        // content rather than placed in a list.
        cz.jalmevel.widget.dynamics.ImageSliderWidget widget = new cz.jalmevel.widget.dynamics.ImageSliderWidget(5, activity,
                Arrays.asList(new cz.jalmevel.widget.dynamics.ImageSliderWidget.SliderImage(9, "file:///nowhere/9.png")));
        View view = widget.getView(activity, activity.getLayoutInflater());
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.cover).getVisibility());
        SliderLayout slider = (SliderLayout) view.findViewById(R.id.slider);
        // The dynamic slider stores the slide id under the key extra in each slide's bundle.
        assertEquals("9", slider.getCurrentSlider().getBundle().getString("extra"));

        // a web image of a slide: an unreachable server is an IOException, which Picasso turns
        // into the error placeholder
        final Picasso picasso = ImageSliderPicassoFactory.getPicasso(activity);
        // The load runs on its own thread because Picasso's blocking get refuses the main thread;
        // the array carries the thrown error back to the test thread.
        final Throwable[] failure = new Throwable[1];
        Thread loader = new Thread(new Runnable() {
            public void run() {
                try {
                    picasso.load("http://127.0.0.1:9/slide.jpg").get();
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        });
        loader.start();
        // Waits at most 20 seconds; if the thread is still loading by then, failure stays null and
        // the check fails with null as its message.
        loader.join(20000);
        assertTrue(String.valueOf(failure[0]), failure[0] instanceof java.io.IOException);
    }

    @Test
    public void oneButtonDialogReportsToItsHost() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The tag importFailed comes back to the host as the event name.
        OneButtonDialog.show(activity.getSupportFragmentManager(), "importFailed", "The import failed.");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The import failed.", shadowOf(dialog).getMessage().toString());
        // The positive button's click reaches the host's onDialogEvent, which records the tag and
        // BUTTON_POSITIVE.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("importFailed BUTTON_POSITIVE"), activity.events);
    }

    @Test
    public void webViewFragmentShowsUrlHtmlAndText() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Three frames with generated ids hold one fragment each, so all three load in the same
        // activity.
        LinearLayout root = new LinearLayout(activity);
        int[] ids = new int[3];
        for (int i = 0; i < 3; i++) {
            FrameLayout frame = new FrameLayout(activity);
            ids[i] = View.generateViewId();
            frame.setId(ids[i]);
            root.addView(frame);
        }
        activity.setContentView(root);
        WebViewFragment url = WebViewFragment.newInstance("https://example.org/info", WebViewFragment.CONTENT_TYPE_URL);
        // The HTML fragment gets the extra argument init();, and JavaScript is enabled on its
        // WebView.
        WebViewFragment html = WebViewFragment.newInstance("<b>Hut</b>", WebViewFragment.CONTENT_TYPE_HTML, "init();");
        WebViewFragment text = WebViewFragment.newInstance("Open daily", WebViewFragment.CONTENT_TYPE_TEXT);
        // commitNow attaches the fragments synchronously, so their views exist when the checks
        // run.
        activity.getSupportFragmentManager().beginTransaction()
                .add(ids[0], url).add(ids[1], html).add(ids[2], text).commitNow();

        // A URL is loaded with loadUrl, while HTML and text go through loadDataWithBaseURL.
        assertEquals("https://example.org/info", shadowOf(web(url)).getLastLoadedUrl());
        ShadowWebView.LoadDataWithBaseURL htmlData = shadowOf(web(html)).getLastLoadDataWithBaseURL();
        assertEquals("<b>Hut</b>", htmlData.data);
        assertTrue(htmlData.mimeType.startsWith("text/html"));
        assertTrue(web(html).getSettings().getJavaScriptEnabled());
        // Plain text arrives wrapped in an HTML document whose body ends with the text.
        assertTrue(shadowOf(web(text)).getLastLoadDataWithBaseURL().data.contains("<body") );
        assertTrue(shadowOf(web(text)).getLastLoadDataWithBaseURL().data.contains("Open daily</body>"));
    }

    /**
     * Finds the WebView inside a fragment's view; the fragment must already have a view, so this
     * is called only after commitNow.
     */
    private static WebView web(WebViewFragment fragment) {
        return (WebView) fragment.getView().findViewById(R.id.webview);
    }

    @Test
    public void appUpgradeDialogOpensTheStoreOrSaysLater() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        new BaseApp(activity.getApplicationContext());
        // The store intent is a market details URI for this package; registering a ResolveInfo for
        // it makes the package manager report an app that can open it.
        Intent store = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + activity.getPackageName()));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new android.content.pm.ActivityInfo();
        storeApp.activityInfo.packageName = "store.app";
        storeApp.activityInfo.name = "StoreActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);

        // The message comes from application_upgrade_message, and the positive button starts an
        // activity whose data equals the market URI.
        new AppUpgradeDialogFragment().show(activity.getSupportFragmentManager(), "upgrade");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.application_upgrade_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(store.getData(), started.getData());

        // A second dialog under a new tag; its negative button shows a toast with
        // application_upgrade_cancel_message.
        new AppUpgradeDialogFragment().show(activity.getSupportFragmentManager(), "upgrade2");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.application_upgrade_cancel_message), ShadowToast.getTextOfLatestToast());
    }
}
