package de.dalrodex.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.android.billingclient.api.BillingStandIn;
import de.dalrodex.library.database.RotherDatabase;
import de.dalrodex.library.fragments.BaseMapFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import localserver.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.fakes.RoboMenu;
import start.AppStart;

/** The app's screens as the app joins them, against the local server; shared by the screen tests. */
public abstract class ScreensTestBase {
    LocalServer server;
    AppStart.Screen screen;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        AppStart.pointServersAt(server);
        // The app's Retrofit clients are made once a process (RestClientObject), on the content
        // URL of the first test that started the app: serve on that port again.
        int port = java.net.URI.create(de.dalrodex.library.network.RestClientObject.INSTANCE.getAPI_BASE_DATA_URL()).getPort();
        if (port != server.port()) {
            server.stop();
            server = LocalServer.start(port);
            AppStart.pointServersAt(server);
        }
        AppStart.grantManifestPermissions();
    }

    @After
    public void tearDown() {
        if (screen != null && screen.controller != null && !screen.activity.isDestroyed()) {
            screen.controller.pause().stop().destroy();
        }
        BillingStandIn.reset();
        server.stop();
        if (newDatabaseEachTest()) {
            RotherDatabase.Companion.getDbInstance().close();
            RotherDatabase.Companion.setDbInstance(null);
        }
    }

    /** Whether each test starts with the database opened anew (it is closed after the test). */
    boolean newDatabaseEachTest() {
        return false;
    }

    /**
     * Unlocks guides as a redeemed voucher does. (The store's purchases are read once a process,
     * into the app-wide PurchasesLiveData, which outlives a single test.)
     */
    static void unlock(Integer... guideIds) {
        de.dalrodex.library.utils.ConfigUtils.INSTANCE.setVouchersCollectionIds(Arrays.asList(guideIds));
    }

    /** The dashboard, then the button with that label. */
    AppStart.Screen fromDashboard(String button) {
        screen = AppStart.launch(AppStart.launcherIntent(), 3000);
        AppStart.click(screen.activity, button);
        screen = AppStart.follow(screen, 4000);
        return screen;
    }

    /** Clicks a visible text and lets the screen settle. */
    void click(String text) {
        AppStart.click(screen.activity, text);
        screen = AppStart.follow(screen, 3000);
    }

    static Fragment shown(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The rows of a fragment's widget list, each built as the list builds it (off-screen ones too). */
    static List<View> rowViews(Fragment f) {
        ListView lv = f.getView().findViewById(R.id.fragment_dynamic_base_listview);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.add(lv.getAdapter().getView(i, null, lv));
        }
        return out;
    }

    static List<String> rows(Fragment f) {
        List<String> out = new ArrayList<>();
        for (View v : rowViews(f)) {
            texts(v, out);
        }
        return out;
    }

    /** Texts of the visible TextViews under v. */
    static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            out.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Taps the shown fragment's menu item with that title (a search item gets the query). */
    static void menu(Activity a, String title, String query) {
        Fragment f = shown(a);
        RoboMenu m = new RoboMenu(a);
        f.onCreateOptionsMenu(m, a.getMenuInflater());
        for (int i = 0; i < m.size(); i++) {
            if (title.equals(String.valueOf(m.getItem(i).getTitle()))) {
                if (query != null) {
                    ((androidx.appcompat.widget.SearchView) m.getItem(i).getActionView()).setQuery(query, false);
                } else {
                    f.onOptionsItemSelected(m.getItem(i));
                }
                AppStart.settle(2000);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static List<Marker> markers(Fragment f) {
        List<Marker> out = new ArrayList<>();
        for (Overlay o : ((BaseMapFragment) f).map.getOverlays()) {
            if (o instanceof Marker) {
                out.add((Marker) o);
            }
        }
        return out;
    }

    static View rowOf(Fragment f, String title) {
        for (View v : rowViews(f)) {
            if (texts(v, new ArrayList<>()).contains(title)) {
                return v;
            }
        }
        throw new AssertionError("no row " + title);
    }

}
