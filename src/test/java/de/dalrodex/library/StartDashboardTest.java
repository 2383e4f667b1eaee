package de.dalrodex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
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

/** The app starts as Android starts it (the README's start command): launcher → dashboard. */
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

        screen = AppStart.launch(launcher, 3000);

        assertTrue(AppStart.app() instanceof Application);
        assertEquals(Arrays.asList(SplashscreenActivity.class.getName(), DashboardActivity.class.getName()), screen.path);
        assertTrue(screen.activity instanceof DashboardActivity);
        assertFalse(screen.activity.isFinishing());
        assertTrue(AppStart.showingDialogs().isEmpty());

        Resources r = screen.activity.getResources();
        List<String> expected = new ArrayList<>();
        expected.add("[" + r.getString(R.string.available_guides) + "]");
        expected.add("[" + r.getString(R.string.my_guides) + "]");
        expected.add("[" + r.getString(R.string.map) + "]");
        expected.add("[" + r.getString(R.string.my_tours) + "]");
        if (!r.getString(R.string.anniversary_guides_group).trim().isEmpty()) {
            expected.add("[" + r.getString(R.string.anniversary_guides) + "]");
        }
        expected.add("[" + r.getString(R.string.title_settings) + "]");
        if (!r.getString(R.string.help_url).trim().isEmpty()) {
            expected.add("[" + r.getString(R.string.help) + "]");
        }
        if (!r.getString(R.string.info_url).trim().isEmpty()) {
            expected.add("[" + r.getString(R.string.info) + "]");
        }
        List<String> buttons = new ArrayList<>();
        for (String t : screen.texts()) {
            if (t.startsWith("[")) {
                buttons.add(t);
            }
        }
        assertEquals(expected, buttons);
        assertEquals(r.getString(R.string.app_name), screen.title());
    }
}
