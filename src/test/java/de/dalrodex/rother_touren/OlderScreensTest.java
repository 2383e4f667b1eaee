/*
 * Launches older rother_touren screens under Robolectric against a fresh LocalServer for each test
 * and checks that each one opens without a crash. The screens are the photo pager on a chosen
 * photo loaded from the server, the single image screen on a stored bitmap, and a list fragment
 * built on BaseDWwithDialogFragment. launch records every screen so that tearDown can destroy
 * activities still alive before it stops the server.
 */
package de.dalrodex.rother_touren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import androidx.fragment.app.FragmentActivity;
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter;
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel;
import cz.jalmevel.widget.dynamics.MapperContext;
import de.dalrodex.library.widgets.dynamics.TextWidget;
import java.util.ArrayList;
import java.util.List;
import localserver.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import start.AppStart;

/** The older screens of rother_touren that are built: each opens on its intent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class OlderScreensTest {
    private LocalServer server;
    private final List<AppStart.Screen> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, which tearDown stops again.
        server = LocalServer.start(0);
        AppStart.pointServersAt(server);
    }

    @After
    public void tearDown() {
        for (AppStart.Screen s : screens) {
            // Skips screens without a controller and activities that are already destroyed.
            if (s.controller != null && !s.activity.isDestroyed()) {
                s.controller.pause().stop().destroy();
            }
        }
        server.stop();
    }

    private AppStart.Screen launch(Intent intent) {
        AppStart.Screen s = AppStart.launch(intent, 3000);
        screens.add(s);
        // A launch that crashed is reported in crash rather than thrown, so the test asserts it is
        // absent.
        assertNull(s.crash);
        return s;
    }

    @Test
    public void photoPagerOpensOnTheSelectedPhoto() {
        ArrayList<PhotoPagerActivity.Photo> photos = new ArrayList<>();
        for (long id = 1; id <= 3; id++) {
            PhotoPagerActivity.Photo p = new PhotoPagerActivity.Photo();
            p.id = id;
            p.title = "Foto " + id;
            p.url = server.contentUrl() + "3/img/photo" + id + ".png";
            photos.add(p);
        }
        // Selecting id 2 among three photos gives the one-based title "2/3".
        AppStart.Screen s = launch(PhotoPagerActivity.intent(RuntimeEnvironment.getApplication(), photos, 2L));

        assertTrue(s.activity instanceof PhotoPagerActivity);
        assertEquals("2/3", s.title());
        assertTrue(s.texts().contains("Foto 2"));
        // The selected photo is loaded from the server into its page.
        androidx.viewpager.widget.ViewPager pager = s.activity.findViewById(R.id.pager);
        ImageView photo = null;
        // The pager keeps only some pages as children, so the page whose caption is "Foto 2" is
        // looked up; if none matches, photo stays null and the loop below throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.View page = pager.getChildAt(i);
            if ("Foto 2".contentEquals(((android.widget.TextView) page.findViewById(R.id.txtCaption)).getText())) {
                photo = page.findViewById(R.id.photo_1);
            }
        }
        // The image loads asynchronously, so this polls up to 20 times 500 ms and stops as soon as
        // a drawable appears.
        for (int t = 0; t < 20 && photo.getDrawable() == null; t++) {
            AppStart.settle(500);
        }
        assertNotNull(photo.getDrawable());
    }

    @Test
    public void singleImageShowsTheStoredPhoto() {
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        // The image is stored under a file name, and the intent carries only that name.
        FileIO.saveImage("poi_1.jpg", bmp, RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Single_Image_View_Activity.class)
                .putExtra("imgFileName", "poi_1.jpg");

        AppStart.Screen s = launch(intent);
        ImageView image = s.activity.findViewById(R.id.img_single_image_max);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // A width of 40 shows that the stored bitmap itself reached the view.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(AppStart.showingDialogs().isEmpty());
    }

    /** A list built on BaseDWwithDialogFragment: loads off the main thread behind a dialog, then shows its rows. */
    public static class RowsFragment extends BaseDWwithDialogFragment {
        /**
         * Volatile because loadDataSync writes it off the main thread and showDataOnUiThread reads
         * it on the main thread.
         */
        volatile String loaded;

        /**
         * Returning true makes the base class show a dialog while loading; the test checks that it
         * is gone afterwards.
         */
        @Override public boolean showDialog() { return true; }
        @Override public void loadDataSync() { loaded = "Zeile aus dem Hintergrund"; }
        @Override public void showDataOnUiThread(DynamicWidgetListModel model) {
            TextWidget w = new TextWidget();
            w.setText(loaded);
            model.add(w);
        }
        /**
         * TextWidget is registered so the adapter can map that model type to a view.
         */
        @Override protected DynamicWidgetListAdapter createAdapter() {
            MapperContext c = new MapperContext();
            c.register(TextWidget.class);
            return new DynamicWidgetListAdapter(getActivity(), c);
        }
    }

    @Test
    public void widgetListWithDialogShowsWhatItLoaded() {
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        RowsFragment f = new RowsFragment();
        // commitNow attaches the fragment at once, so its load starts before the settle.
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        AppStart.settle(3000);
        // A layout pass is needed so that the rows exist as views when collectTexts walks them.
        AppStart.layout(c.get());

        List<String> texts = new ArrayList<>();
        AppStart.collectTexts(f.getView(), texts);
        assertTrue(texts.toString(), texts.contains("Zeile aus dem Hintergrund"));
        assertTrue(AppStart.showingDialogs().isEmpty());
        // This activity is not in screens, so it is destroyed here.
        c.pause().stop().destroy();
    }
}
