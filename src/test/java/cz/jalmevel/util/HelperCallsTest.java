/*
 * Runs the app's helper classes under Robolectric with a plain Application and checks what each
 * returns to a caller. The location test feeds positions through the shadow LocationManager and
 * idles the main looper so listener callbacks arrive before Locator's current position is read.
 * The asset test writes a small zip, opens it as an asset path, and hands it to BaseApp through a
 * ContextWrapper before AssetUtils is called; StorageHelper.init is also called before the copy
 * checks. The preference, HTML and e-mail checks need nothing beyond the application.
 */
package cz.jalmevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cz.jalmevel.BaseApp;
import cz.jalmevel.location.Locator;
import cz.jalmevel.preferences.AbstractPreferences;
import cz.jalmevel.validation.Validation;
import cz.jalmevel.widget.HtmlExtended;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.taltevik.StorageHelper;

/**
 * Locator, AbstractPreferences, AssetUtils, HtmlExtended and Validation give the right
 * results to their callers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HelperCallsTest {

    /**
     * A fresh folder for each test, removed afterwards; it holds the zip that serves as the asset
     * path.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void locatorTracksAndMeasures() {
        Location zugspitze = Locator.location(10.9863, 47.4211); // longitude first
        // A delta of 0 requires both coordinates to come back exactly as given, so location must
        // not swap or round them.
        assertEquals(47.4211, zugspitze.getLatitude(), 0);
        assertEquals(10.9863, zugspitze.getLongitude(), 0);
        // one degree of longitude at 47 degrees north is about 76 km
        assertEquals(76_000f, Locator.distance(Locator.location(11.0, 47.0), Locator.location(12.0, 47.0)), 500f);
        // 850 stays in metres, while 12,300 m is shown as 12 km with no decimal;
        // formatGEO(47.4211, 3) keeps three decimals, giving 47.421.
        assertEquals("850 m", Locator.fmtDistance(850f));
        assertEquals("12 km", Locator.fmtDistance(12_300f));
        assertEquals("47.421", Locator.formatGEO(47.4211, 3));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Two positions from different providers with times 1000 and 2000 are fed before tracking
        // starts, so startTracking can see them only as the providers' last known positions, and
        // the check below expects the later one.
        Location old = fix(LocationManager.NETWORK_PROVIDER, 11.0, 47.0, 1000);
        Location recent = fix(LocationManager.GPS_PROVIDER, 10.9863, 47.4211, 2000);
        shadowOf(manager).simulateLocation(old);
        shadowOf(manager).simulateLocation(recent);

        Locator.startTracking(activity);
        assertEquals(47.4211, Locator.getCurrentLocation().getLatitude(), 1e-9); // the newer fix
        // distance(lon, lat) measures from the current location, so the same spot gives about 0 m.
        assertEquals(0f, Locator.distance(10.9863, 47.4211), 1f);

        // The next update comes from whichever provider Locator's own criteria select among
        // enabled ones; idling the main looper delivers it to the listener before the longitude is
        // read.
        String provider = manager.getBestProvider(Locator.createCriteria(), true);
        shadowOf(manager).simulateLocation(fix(provider, 11.5, 47.5, 3000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11.5, Locator.getCurrentLongitude(), 1e-9);

        Locator.stopTracking(activity);
        // After stopTracking, a further update at 12.5 must leave the longitude at 11.5.
        shadowOf(manager).simulateLocation(fix(provider, 12.5, 48.5, 4000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11.5, Locator.getCurrentLongitude(), 1e-9); // no more updates
    }

    /**
     * Builds a Location for the given provider with coordinates and a time in milliseconds; every
     * other field keeps the Location defaults.
     */
    private static Location fix(String provider, double lon, double lat, long time) {
        Location location = new Location(provider);
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setTime(time);
        return location;
    }

    @Test
    public void preferencesStoreAndReadBack() {
        // The one-argument constructor uses a store separate from the one named other below.
        AbstractPreferences prefs = new AbstractPreferences(RuntimeEnvironment.getApplication());
        prefs.putInteger("count", 5);
        prefs.putLong("since", 1_700_000_000_000L);
        prefs.putBoolean("metric", true);
        prefs.putString("name", "Watzmann");
        assertEquals(Integer.valueOf(5), prefs.getInteger("count"));
        // An absent key yields null from the boxed getter rather than a zero.
        assertNull(prefs.getInteger("missing"));
        assertEquals(Long.valueOf(1_700_000_000_000L), prefs.getLong("since"));
        assertTrue(prefs.getBoolean("metric"));
        assertEquals("Watzmann", prefs.getString("name"));

        // The long list comes back in insertion order (30, 10, 20), not sorted.
        prefs.putLongList("tours", Arrays.asList(30L, 10L, 20L));
        assertEquals(Arrays.asList(30L, 10L, 20L), prefs.getLongList("tours", null));
        prefs.putIntSet("days", new HashSet<>(Arrays.asList(1, 5)));
        assertEquals(new HashSet<>(Arrays.asList(1, 5)), prefs.getIntSet("days", null));
        // Storing a null list makes the read return the default passed in, here [7].
        prefs.putIntList("none", null);
        assertEquals(Collections.singletonList(7), prefs.getIntList("none", Collections.singletonList(7)));
        // another file name keeps its own values
        assertNull(new AbstractPreferences(RuntimeEnvironment.getApplication(), "other").getString("name"));
    }

    @Test
    public void assetsAreReadAndCopied() throws Exception {
        // The asset content is 13 bytes, which is the count the stream read below must return.
        byte[] content = "<h1>Help</h1>".getBytes("UTF-8");
        File apk = tmp.newFile("assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            ZipEntry entry = new ZipEntry("assets/help/index.html");
            entry.setMethod(ZipEntry.STORED); // openFd needs an uncompressed entry
            // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
            // throws.
            CRC32 crc = new CRC32();
            crc.update(content);
            entry.setSize(content.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(content);
            zip.closeEntry();
        }
        // AssetManager offers no public constructor or addAssetPath, so both are reached by
        // reflection to get a manager that reads this zip.
        final AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Application app = RuntimeEnvironment.getApplication();
        // BaseApp is built on a wrapper whose getAssets returns the zip-backed manager; the asset
        // checks below depend on BaseApp taking its assets from this context.
        new BaseApp(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        StorageHelper.init(app, false);

        assertEquals("file:///android_asset/help/index.html", AssetUtils.getWebViewPath("help/index.html"));
        assertEquals("file:///android_asset/help/index.html", AssetUtils.getPicassoPath("help/index.html"));
        assertEquals("assets:///help/index.html", AssetUtils.getImagesPath("help/index.html"));
        try (InputStream in = AssetUtils.getInputStream("help/index.html")) {
            byte[] read = new byte[64];
            assertEquals(content.length, in.read(read));
        }
        // A missing asset gives null rather than an exception.
        assertNull(AssetUtils.getInputStream("help/missing.html"));

        // Nothing has been copied to storage yet, so the copy check is false.
        assertFalse(AssetUtils.isFileCopied("help/index.html"));
        assertNull(AssetUtils.getFSFile("help/missing.html"));
        // getFSFile of a present asset is not run: closing the asset's ParcelFileDescriptor under
        // Robolectric needs --add-opens java.base/java.io, which the build does not give.
    }

    @Test
    public void htmlAndEmailChecks() {
        // Paragraphs become lines joined by one newline with no trailing break, and inline tags
        // and attributes leave only their text.
        assertEquals("Hut open\nSecond", HtmlExtended.fromHtml("<p class='x'>Hut <b>open</b></p><p>Second</p>").toString());
        // An img tag leaves no text, and br becomes a newline.
        assertEquals("Before after\nend", HtmlExtended.fromHtml("Before <img src=\"a.png\"/> after<br/>end").toString());
        // Unordered items get a bullet, and ordered items get a running number followed by a dot.
        assertEquals("\u2022 One\n\u2022 Two", HtmlExtended.fromHtml("<ul><li>One</li><li>Two</li></ul>").toString());
        assertEquals("1. First\n2. Second", HtmlExtended.fromHtml("<ol><li>First</li><li>Second</li></ol>").toString());

        assertTrue(Validation.isEmail("anna@example.org"));
        assertFalse(Validation.isEmail("anna.example.org"));
        // Empty and null input both count as not an e-mail, and null does not throw.
        assertFalse(Validation.isEmail(""));
        assertFalse(Validation.isEmail(null));
    }
}
