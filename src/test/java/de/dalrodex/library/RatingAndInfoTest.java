/*
 * Checks the rating prompt over several simulated app starts, the help and info pages loaded into
 * the WebView, and the upgrade dialog driven by remote config. usedBefore rewrites RatingUtils'
 * preferences before each dashboard start, so each start sees a chosen run count and a first run
 * four days back; tearDown clears those preferences again. started reads the intent the app sends
 * outward after a button in the dialog. The upgrade test feeds the config through setDefaults and
 * then runs the main looper so the dialog appears.
 */
package de.dalrodex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import de.dalrodex.library.utils.RatingUtils;
import de.dalrodex.library.utils.RemoteConfigUtils;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import start.AppStart;

/** The rating dialog, the help/info page and the upgrade dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class RatingAndInfoTest {

    @After
    public void tearDown() {
        // Closes the screens before clearing, so no open dashboard writes rating state afterwards.
        Screens.closeAll();
        // the app keeps its rating preferences for the process, which Robolectric keeps between tests
        RatingUtils.Companion.getPrefs().edit().clear().commit();
    }

    /** Runs as counted before this start, the first run four days back. */
    private static void usedBefore(int runs) {
        // Clearing first drops any stored choice such as rate or postpone; 4 days is 4 × 24 × 3600
        // × 1000 = 345,600,000 ms, in long arithmetic through the 4L.
        RatingUtils.Companion.getPrefs().edit().clear()
                .putInt("runs", runs)
                .putLong("firstRun", System.currentTimeMillis() - 4L * 24 * 3600 * 1000)
                .commit();
    }

    /**
     * The first intent sent outside the app within 500 ms, or null if none was sent.
     */
    private static Intent started(AppStart.Screen s) {
        AppStart.Screen after = Screens.follow(s, 500);
        return after.foreignIntents.isEmpty() ? null : after.foreignIntents.get(0);
    }

    @Test
    public void ratingDialogAfterTheRunCountRatesSendsFeedbackOrPostpones() throws Exception {
        // Two earlier runs show no prompt, four do; a single dialog is showing, not a stack.
        usedBefore(2);
        AppStart.Screen s = Screens.dashboard();
        assertTrue(Screens.dialogTexts().isEmpty());

        usedBefore(4);
        s = Screens.dashboard();
        List<String> dialog = Screens.dialogTexts();
        assertEquals(Arrays.asList("Gefällt Ihnen die App?", "[Jetzt bewerten]", "[Feedback senden]", "[Später]", "[Nein, danke]"), dialog);
        assertEquals(1, AppStart.showingDialogs().size());
        Screens.clickInDialog("Jetzt bewerten");
        Intent store = started(s);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rating opens the store page for the app's own package id.
        assertEquals("market://details?id=de.dalrodex.library", store.getDataString());
        s = Screens.dashboard();
        // After rating, the next start shows no prompt although the run count was not reset.
        assertTrue(Screens.dialogTexts().isEmpty());

        usedBefore(4);
        s = Screens.dashboard();
        Screens.clickInDialog("Feedback senden");
        Intent mail = started(s);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The mail goes to the address in the app's own string resource.
        assertEquals(s.activity.getString(R.string.dialog_rating_email_recepient), mail.getData().getSchemeSpecificPart());

        usedBefore(4);
        s = Screens.dashboard();
        Screens.clickInDialog("Später");
        assertTrue(Screens.dialogTexts().isEmpty());
        s = Screens.dashboard();
        assertTrue(Screens.dialogTexts().isEmpty());
        // After postponing, the next start shows no prompt and the stored run count is below 5
        // even though two more starts ran after usedBefore(4).
        assertTrue(RatingUtils.Companion.getRuns() < 5);
    }

    @Test
    public void helpAndInfoFromTheDashboardLoadTheirShippedPagesInTheWebView() throws Exception {
        // Each label is both the dashboard button and the title of the opened page, and it appears
        // as the page's h1 heading.
        for (String entry : Arrays.asList("Hilfe", "Info")) {
            AppStart.Screen s = Screens.dashboard();
            AppStart.click(s.activity, entry);
            s = Screens.follow(s, 1000);
            assertTrue(s.activity instanceof WebviewActivity);
            assertEquals(entry, s.title());
            WebView web = s.activity.findViewById(R.id.webview);
            // The shadow records the URL given to the WebView; a page inside the app's assets must
            // start with the asset prefix.
            String url = shadowOf(web).getLastLoadedUrl();
            assertTrue(url, url.startsWith("file:///android_asset/"));
            // the page the WebView got is the one the app ships
            try (InputStream in = s.activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
                String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(page, page.contains("<h1>" + entry + "</h1>"));
            }
        }
    }

    @Test
    public void upgradeDialogShowsWhenTheConfigListsThisVersion() throws Exception {
        // A normal start shows no upgrade dialog, since the default config lists no version.
        AppStart.Screen s = Screens.dashboard();
        assertFalse(Screens.dialogTexts().contains("Update erforderlich"));

        // what the dashboard does on each start; the config it asks for says this version must be updated
        RemoteConfigUtils.showUpgradeDialogIfEnabled(s.activity);
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        Map<String, Object> values = new HashMap<>();
        // The four text values are copied into the new defaults, so the dialog keeps its texts.
        for (String key : Arrays.asList("upgrade_dialog_ok", "upgrade_dialog_cancel", "upgrade_dialog_text", "upgrade_dialog_title")) {
            values.put(key, config.getString(key));
        }
        // Versions in bracket form; "1.0" is this build's version, as the settings test shows.
        values.put("upgrade_dialog_show_for_versions", "[0.9][1.0]");
        config.setDefaults(values);
        // Runs the queued main-thread work, which reads the config and shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Update erforderlich",
                "Diese Version wird nicht mehr lange unterstützt. Bitte aktualisiere die App.",
                "[Später]", "[Jetzt aktualisieren]"), Screens.dialogTexts());
        Screens.clickInDialog("Jetzt aktualisieren");
        // The update button starts its activity from the application, not from the shown
        // activity's shadow.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=de.dalrodex.library", store.getDataString());
    }
}
