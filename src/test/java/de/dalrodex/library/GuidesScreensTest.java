/*
 * Walks the guide screens from the dashboard, using German labels and fixed guide data. It covers
 * the guides list with search and map, menu item ids kept across detail visits, the guide detail,
 * the anniversary guides and My guides. Helpers from ScreensTestBase open screens, click by text,
 * and read rows, titles and markers. unlock and the downloaded marker are set before the dashboard
 * entry is chosen, so the badges and My guides reflect them.
 */
package de.dalrodex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import de.dalrodex.library.fragments.GuidesMapFragment;
import de.dalrodex.library.fragments.MyGuidesMapFragment;
import de.dalrodex.library.fragments.PhotoPagerFragment;
import de.dalrodex.library.fragments.ToursViewPagerFragment;
import de.dalrodex.library.utils.DownloadedUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import start.AppStart;

/** Guides list and map, guide detail, my guides; the anniversary guides; from the dashboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GuidesScreensTest extends ScreensTestBase {
    @Test
    public void guidesListGroupsByTypeSearchesShowsBadgesAndTheMap() {
        // Guide 7 is unlocked and guide 3 is marked downloaded before the list opens; the rows
        // below show the bought badge on Stubaital and the downloaded badge on Oberstdorf.
        unlock(7);
        DownloadedUtils.INSTANCE.addGuideDownloaded(3, () -> Unit.INSTANCE);
        fromDashboard("Verfügbare Guides");

        assertEquals("Guides", screen.title());
        Fragment list = shown(screen.activity);
        // Rows are read in order: group header, its count, then each guide with its tour count.
        assertEquals(Arrays.asList("Wander-Guides", "1", "Wandern rund um Oberstdorf", "3 Touren",
                "Schneeschuh-Guides", "1", "Schneeschuhtouren im Stubaital", "3 Touren"), rows(list));
        View oberstdorf = rowOf(list, "Wandern rund um Oberstdorf");
        View stubaital = rowOf(list, "Schneeschuhtouren im Stubaital");
        assertEquals(View.VISIBLE, stubaital.findViewById(R.id.boughtImageView).getVisibility());
        assertEquals(View.GONE, oberstdorf.findViewById(R.id.boughtImageView).getVisibility());
        assertEquals(View.VISIBLE, oberstdorf.findViewById(R.id.downloadedImageView).getVisibility());
        assertEquals(View.GONE, stubaital.findViewById(R.id.downloadedImageView).getVisibility());

        // Searching stubai leaves only the matching guide and its group; an empty query brings
        // back the full list.
        menu(screen.activity, "Suchen", "stubai");
        assertEquals(Arrays.asList("Schneeschuh-Guides", "1", "Schneeschuhtouren im Stubaital", "3 Touren"), rows(list));
        menu(screen.activity, "Suchen", "");
        menu(screen.activity, "Suchen", null); // a tap on the search item opens nothing else
        assertEquals(list, shown(screen.activity));

        menu(screen.activity, "Karte", null);
        Fragment map = shown(screen.activity);
        assertTrue(map instanceof GuidesMapFragment);
        List<String> marked = new ArrayList<>();
        for (Marker m : markers(map)) {
            marked.add(m.getTitle() + " " + m.getPosition().getLatitude() + "," + m.getPosition().getLongitude());
        }
        // Sorting makes the check independent of the order in which markers were added; each entry
        // is title, latitude and longitude.
        marked.sort(null);
        assertEquals(Arrays.asList("Schneeschuhtouren im Stubaital 47.109,11.307",
                "Wandern rund um Oberstdorf 47.4097,10.279"), marked);

        // the map's "list" goes back to the list
        menu(screen.activity, "Liste", null);
        assertEquals(list, shown(screen.activity));
        assertTrue(screen.texts().contains("Wandern rund um Oberstdorf"));
        // the list is the activity's first screen: Back leaves for the dashboard
        screen.activity.onBackPressed();
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void menusRebuiltWhileGoingToADetailAndBackKeepTheirItemIds() {
        fromDashboard("Verfügbare Guides");
        List<Integer> ids = new ArrayList<>();
        // Three rounds of detail and Back. The first round's ids are only recorded, later rounds
        // must equal them, and the kept ids are then used to click the second item, Karte.
        for (int n = 0; n < 3; n++) {
            click("Wandern rund um Oberstdorf");
            screen.activity.onBackPressed();
            // settle lets the return and the menu rebuild finish before the menu is read.
            AppStart.settle(2000);
            Menu menu = shadowOf(screen.activity).getOptionsMenu();
            List<Integer> shown = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                shown.add(menu.getItem(i).getItemId());
            }
            assertEquals(Arrays.asList("Suchen", "Karte"), Arrays.asList(String.valueOf(menu.getItem(0).getTitle()), String.valueOf(menu.getItem(1).getTitle())));
            if (n > 0) {
                assertEquals(ids, shown);
            }
            ids = shown;
        }
        // The kept id of Karte still works after the rebuilds and opens the map fragment.
        assertTrue(shadowOf(screen.activity).clickMenuItem(ids.get(1)));
        AppStart.settle(2000);
        assertTrue(shown(screen.activity) instanceof GuidesMapFragment);
    }

    @Test
    public void guideDetailShowsTopPhotosRichContentThePriceAndBuyAndRedeem() {
        fromDashboard("Verfügbare Guides");
        click("Wandern rund um Oberstdorf");

        assertEquals("Guide", screen.title());
        // top widget: name, author, tours, price from the store, redeem
        assertEquals(Arrays.asList("Wandern rund um Oberstdorf", "Anna Berger", "[3 Touren]", "[4,99 €]",
                "[Gutschein einlösen]", "Guide"), screen.texts());
        // public rich content: header, text, list; no private content, no infos for a locked guide
        List<String> rows = rows(shown(screen.activity));
        // The body is read from the first header to the end, so the top widget's rows do not
        // affect the check.
        List<String> body = rows.subList(rows.indexOf("Über diesen Guide"), rows.size());
        assertEquals(Arrays.asList("Über diesen Guide",
                "Oberstdorf liegt im Süden des Allgäus, umgeben von sieben Tälern. Dieser Guide stellt drei Touren vor: "
                        + "vom gemütlichen Seespaziergang bis zur Gipfeltour aufs Nebelhorn.",
                "•", "3 Touren zwischen 8 und 13 km", "•", "Ausgangspunkte mit Bus und Bahn erreichbar",
                "•", "Einkehrmöglichkeiten auf jeder Tour"), body);
        assertFalse(rows.contains("Informationen"));

        // photos (the logo is not one of them): a tap opens the pager on it, as the shared element
        ListView lv = shown(screen.activity).getView().findViewById(R.id.fragment_dynamic_base_listview);
        // Scrolling to row 1 and laying out again makes the photo row exist as views.
        lv.setSelection(1);
        AppStart.layout(screen.activity);
        View photo1 = lv.findViewById(R.id.photo1);
        View photo3 = lv.findViewById(R.id.photo3);
        assertEquals(View.VISIBLE, photo1.getVisibility());
        assertEquals(View.VISIBLE, lv.findViewById(R.id.photo2).getVisibility());
        // The third photo slot is either hidden or has no tap action, so only two photos can be
        // opened.
        assertTrue(photo3.getVisibility() != View.VISIBLE || !photo3.hasOnClickListeners());
        photo1.performClick();
        AppStart.settle(2000);
        assertTrue(shown(screen.activity) instanceof PhotoPagerFragment);
        // The tapped photo and the pager's first page share the transition name photo_0, which
        // pairs them for the shared-element transition.
        assertEquals("photo_0", ViewCompat.getTransitionName(photo1));
        ViewPager pager = shown(screen.activity).getView().findViewById(R.id.pager);
        assertEquals("photo_0", ViewCompat.getTransitionName(pager.getChildAt(0).findViewById(R.id.photo_1)));

        screen.activity.onBackPressed();
        AppStart.settle(2000);
        // Back returns to the detail, where the tour count row opens the tours pager.
        click("3 Touren");
        assertTrue(shown(screen.activity) instanceof ToursViewPagerFragment);
    }

    @Test
    public void anniversaryGuidesListOnlyTheirGroupAndOpenAsBook() {
        fromDashboard("Jubiläums-Guides");

        assertEquals("Jubiläums-Guides", screen.title());
        // Only the anniversary group, with its single guide, is listed.
        assertEquals(Arrays.asList("Wander-Guides", "1", "Jubiläumsbuch Ammergauer Alpen", "3 Touren"), rows(shown(screen.activity)));
        click("Jubiläumsbuch Ammergauer Alpen");
        assertEquals("Buch", screen.title());
        assertTrue(screen.texts().toString(), screen.texts().containsAll(Arrays.asList("Jubiläumsbuch Ammergauer Alpen", "[Gutschein einlösen]")));

        // with the anniversary group stored too, the main list keeps to its own group
        fromDashboard("Verfügbare Guides");
        assertFalse(rows(shown(screen.activity)).contains("Jubiläumsbuch Ammergauer Alpen"));
        assertTrue(rows(shown(screen.activity)).contains("Wandern rund um Oberstdorf"));
    }

    @Test
    public void myGuidesListAndMapShowTheUnlockedGuides() {
        // Only guide 3 is unlocked, so My guides lists one guide and its map shows one marker.
        unlock(3);
        fromDashboard("Meine Guides");

        assertEquals(MyGuidesActivity.class, screen.activity.getClass());
        assertEquals("Meine Guides", screen.title());
        assertEquals(Arrays.asList("Wandern rund um Oberstdorf", "3 Touren"), rows(shown(screen.activity)));

        menu(screen.activity, "Karte", null);
        Fragment map = shown(screen.activity);
        assertTrue(map instanceof MyGuidesMapFragment);
        assertEquals(1, markers(map).size());
        assertEquals("Wandern rund um Oberstdorf", markers(map).get(0).getTitle());

        menu(screen.activity, "Liste", null);
        click("Wandern rund um Oberstdorf");
        // unlocked: download in place of the price, and the guide's informations
        List<String> rows = rows(shown(screen.activity));
        // The unlocked detail shows the download row and Informationen, and no redeem row.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Guide herunterladen", "Informationen")));
        assertFalse(rows.contains("Gutschein einlösen"));
        ListView lv = shown(screen.activity).getView().findViewById(R.id.fragment_dynamic_base_listview);
        // Scrolls to row 3 so the Informationen row exists as a view before it is clicked by text.
        lv.setSelection(3);
        AppStart.layout(screen.activity);
        click("Informationen");
        // the informations: contents (level-1 headers), then the private content too
        List<String> infos = rows(shown(screen.activity));
        // The first two rows are the level-1 headers, listed as contents.
        assertEquals(Arrays.asList("Über diesen Guide", "Anreise und Mobilität"), infos.subList(0, 2));
        // A sentence from the private content appears here, while the locked detail of the same
        // guide showed none.
        assertTrue(infos.contains("Von Juni bis Oktober; die Gipfeltour ist meist erst ab Mitte Juni schneefrei."));
    }
}
