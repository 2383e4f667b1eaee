/*
 * Checks that a launcher start passes through the splash screen to the dashboard and that the
 * start step treats state left by an earlier install correctly. The nested Application subclasses
 * write that state in onCreate before calling super.onCreate, so the app's own start code finds it
 * already in place. Each test gets a fresh LocalServer from setUp, and AppStart.pointServersAt
 * sends the app's requests to it. tearDown winds down whatever activity is still alive and then
 * stops the server.
 */
package de.dalrodex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import de.dalrodex.library.recording.Preferences;
import de.dalrodex.library.utils.ConfigUtils;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import localserver.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import start.AppStart;

/** The app starts as Android starts it (the README's start command): launcher → dashboard; an upgrade's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartDashboardTest {
    private LocalServer server;
    private AppStart.Screen screen;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
    }

    @After
    public void tearDown() {
        // screen stays null if a test fails before launching, so the guard skips the lifecycle
        // calls; the server is stopped in every case.
        if (screen != null && screen.controller != null && !screen.activity.isDestroyed()) {
            screen.controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void launcherReachesTheDashboardWithItsButtons() throws Exception {
        AppStart.pointServersAt(server);
        AppStart.grantManifestPermissions();
        Intent launcher = AppStart.launcherIntent();
        assertEquals(SplashscreenActivity.class.getName(), launcher.getComponent().getClassName());

        // The returned screen records each activity class started on the way, in order, as well as
        // the activity finally shown.
        screen = AppStart.launch(launcher, 3000);

        assertTrue(AppStart.app() instanceof Application);
        // Exactly two steps are expected, splash then dashboard; any extra activity in between
        // makes the list comparison fail.
        assertEquals(Arrays.asList(SplashscreenActivity.class.getName(), DashboardActivity.class.getName()), screen.path);
        assertTrue(screen.activity instanceof DashboardActivity);
        assertFalse(screen.activity.isFinishing());
        assertTrue(AppStart.showingDialogs().isEmpty());

        List<String> expected = Arrays.asList("[Verfügbare Guides]", "[Meine Guides]", "[Karte]", "[Meine Touren]",
                "[Jubiläums-Guides]", "[Einstellungen]", "[Hilfe]", "[Info]");
        List<String> buttons = new ArrayList<>();
        // Only texts that begin with a bracket are kept as buttons, and the list comparison also
        // checks their order on screen.
        for (String t : screen.texts()) {
            if (t.startsWith("[")) {
                buttons.add(t);
            }
        }
        assertEquals(expected, buttons);
        assertEquals(screen.activity.getString(R.string.app_name), screen.title());
    }

    /** The state an install of version code 100 left behind, in place before this version's process starts. */
    public static class UpgradedFrom100 extends Application {
        @Override
        public void onCreate() {
            // Written before super.onCreate, so when the app's start code reads the stored version
            // code it gets 100.
            new Preferences(this).putInteger("appVersionCode", 100);
            keptFile(this);
            // commit() writes synchronously, so the login is stored before the app's start code
            // can look for it.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("username", "wanderer").commit();
            super.onCreate();
        }
    }

    /** A fresh install with a file of its own in the app's folder. */
    public static class FreshInstall extends Application {
        @Override
        public void onCreate() {
            keptFile(this);
            super.onCreate();
        }
    }

    /**
     * Writes a small GPX file under files/tours and creates the folder first; the IOException is
     * rethrown unchecked because Application.onCreate cannot throw checked exceptions.
     */
    private static void keptFile(Context context) {
        File f = new File(context.getFilesDir(), "tours/old.gpx");
        try {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), "<gpx/>".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Shared by the two start-state tests; it fails early if the dashboard is not reached.
     */
    private void startFromTheLauncher() throws Exception {
        AppStart.pointServersAt(server);
        AppStart.grantManifestPermissions();
        screen = AppStart.launch(AppStart.launcherIntent(), 3000);
        assertTrue(screen.activity instanceof DashboardActivity);
    }

    @Test
    @Config(application = UpgradedFrom100.class)
    public void upgradeFromBelow110WipesTheOldFilesAndKeepsTheLogin() throws Exception {
        startFromTheLauncher();
        assertFalse(new File(screen.activity.getFilesDir(), "tours/old.gpx").exists());
        assertEquals("wanderer", ConfigUtils.INSTANCE.getUserName());
        // below 124 too: the old map tiles are offered for deletion once
        assertEquals(1, AppStart.showingDialogs().size());
        assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains("Alte Karten"));
        // After an upgrade start, the stored version code has been raised from 100 to 125.
        assertEquals(Integer.valueOf(125), Application.getPreferences().getInteger("appVersionCode"));
    }

    @Test
    @Config(application = FreshInstall.class)
    public void freshInstallKeepsItsFiles() throws Exception {
        startFromTheLauncher();
        // FreshInstall stores no version code, so neither the file wipe nor the old-maps dialog
        // happens.
        assertTrue(new File(screen.activity.getFilesDir(), "tours/old.gpx").exists());
        assertTrue(AppStart.showingDialogs().isEmpty());
    }
}
