/*
 * Robolectric test of the "my tours" screen. It saves an imported and a recorded tour through
 * SaveTourHelper and stores a favourite as JSON in the persistent preferences. It then opens the
 * screen from the dashboard and checks that the sections come in order, that the delete toggle
 * removes tours, and that a tour opens on its map. The screen field, the AppStart helpers and
 * offMain, borrowed from MapAndRecordingTest, are shared with the other screen tests.
 */
package de.dalrodex.library;

import static de.dalrodex.library.MapAndRecordingTest.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import de.dalrodex.library.database.RotherDatabase;
import de.dalrodex.library.fragments.TourMapFragment;
import de.dalrodex.library.recording.gpx.Gpx;
import de.dalrodex.library.utils.ConfigUtils;
import de.dalrodex.library.utils.FavouritesAndBoughtUtils;
import de.dalrodex.library.utils.SaveTourHelper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import start.AppStart;

/** My tours (dashboard → "Meine Touren"): imported, recorded and favourite tours; remove; open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MyToursTest extends ScreensTestBase {

    @Override
    boolean newDatabaseEachTest() {
        return true;
    }

    /**
     * Returns the first list child whose texts include the title, or null; a ListView holds
     * children only for its visible rows, so a row scrolled off screen is not found.
     */
    private View row(String title) {
        ListView list = AppStart.first(screen.activity.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            AppStart.collectTexts(list.getChildAt(i), texts);
            if (texts.contains(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Matches the options menu item whose title equals the given text exactly, clicks it, then
     * settles and lays out so the list shows the result; throws when no item matches.
     */
    private void clickMenu(String title) {
        Menu menu = shadowOf(screen.activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                shadowOf(screen.activity).clickMenuItem(menu.getItem(i).getItemId());
                AppStart.settle(500);
                AppStart.layout(screen.activity);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void importedRecordedAndFavouriteToursShowCanBeRemovedAndOpen() throws Exception {
        // an imported and a recorded tour, saved as the app saves them; a favourite as the tour detail keeps it
        Gpx gpx = GpxImportTest.track().createGpx();
        // The imported tour's id is kept so that its removal can later be checked in the database.
        int imported = offMain(() -> SaveTourHelper.INSTANCE.saveImportedTour(gpx, "Gratweg"));
        offMain(() -> {
            SaveTourHelper.INSTANCE.saveRecordedTour(AppStart.app(), GpxImportTest.track(), "Abendrunde");
            return null;
        });
        // commit writes synchronously, so the favourite is stored before the screen reads it.
        AppStart.app().getSharedPreferences(ConfigUtils.INSTANCE.getPREFS_FILENAME_PERSISTENT(), Context.MODE_PRIVATE).edit()
                .putString(FavouritesAndBoughtUtils.INSTANCE.getFAVOURITES_T(),
                        "[{\"tourName\":\"Christlessee und Trettachtal\",\"guideName\":\"Wandern rund um Oberstdorf\",\"tourId\":31,\"status\":\"PUBLIC\",\"guideId\":3}]")
                .commit();

        screen = AppStart.launch(AppStart.launcherIntent(), 3000);
        AppStart.click(screen.activity, screen.activity.getString(R.string.my_tours));
        screen = AppStart.follow(screen, 3000);
        List<String> texts = screen.texts();
        // In the screen's text order, the downloaded section's header must come before the
        // favourites header, the two saved tours between them and the favourite after.
        int custom = texts.indexOf(screen.activity.getString(R.string.downloaded_tours));
        int favourites = texts.indexOf(screen.activity.getString(R.string.favorite_tours));
        assertTrue(texts.toString(), custom >= 0 && favourites > custom);
        assertTrue(texts.toString(), texts.indexOf("Gratweg") > custom && texts.indexOf("Gratweg") < favourites);
        assertTrue(texts.toString(), texts.indexOf("Abendrunde") > custom && texts.indexOf("Abendrunde") < favourites);
        assertTrue(texts.toString(), texts.indexOf("Christlessee und Trettachtal") > favourites);

        // the delete toggle shows the remove buttons, and hides them again
        String delete = screen.activity.getString(R.string.delete);
        // The first click of the delete entry turns the remove buttons on, and the second one
        // further down turns them off.
        clickMenu(delete);
        assertEquals(View.VISIBLE, row("Gratweg").findViewById(R.id.removeImageButton).getVisibility());
        row("Gratweg").findViewById(R.id.removeImageButton).performClick();
        row("Christlessee und Trettachtal").findViewById(R.id.removeImageButton).performClick();
        // Settling and laying out again lets the list drop the removed rows before its texts are
        // read.
        AppStart.settle(1000);
        AppStart.layout(screen.activity);
        texts = screen.texts();
        assertFalse(texts.contains("Gratweg"));
        assertFalse(texts.contains("Christlessee und Trettachtal"));
        assertTrue(texts.contains("Abendrunde"));
        // Removing the imported tour deletes it from the database, and removing the favourite
        // empties the stored favourites.
        assertNull(offMain(() -> RotherDatabase.Companion.getDbInstance().tourDao().loadSync(imported)));
        assertTrue(FavouritesAndBoughtUtils.INSTANCE.getFavouriteTours().isEmpty());
        clickMenu(delete);
        assertTrue(row("Abendrunde").findViewById(R.id.removeImageButton).getVisibility() != View.VISIBLE);

        // a tour opens on its map
        AppStart.click(screen.activity, "Abendrunde");
        AppStart.settle(1000);
        assertTrue(((MyTourenActivity) screen.activity).getSupportFragmentManager().findFragmentById(R.id.container) instanceof TourMapFragment);
    }
}
