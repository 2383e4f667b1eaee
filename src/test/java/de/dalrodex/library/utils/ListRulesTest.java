/*
 * Checks the rules behind the guide and tour lists under Robolectric, which supplies string
 * resources. It covers how GuideType maps a guide's tags to a list caption, how SortTourByName and
 * SortByDistance2 order TourShorten lists, and how MarkedToursUtils keeps marked tour ids. tour
 * builds a minimal TourShorten whose start Point carries the given coordinates, and names reduces
 * a list to its names for comparison.
 */
package de.dalrodex.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import de.dalrodex.library.R;
import de.dalrodex.library.livedata.CommonLocation;
import de.dalrodex.library.model.Point;
import de.dalrodex.library.model.TourShorten;
import de.dalrodex.library.network.enums.GuideType;
import de.dalrodex.library.network.enums.TourDifficulty;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the guides and tours lists rest on: grouping, sorting, tours marked done. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    /**
     * Only id, name and start coordinates vary; all other fields are fixed, so the order can
     * depend only on name or position.
     */
    static TourShorten tour(int id, String name, double lat, double lon) {
        return new TourShorten(id, name, "", new Point(0, lat, lon, 0.0, "", id), 0.0, 0, 0.0, 0.0, "", "PUBLIC",
                TourDifficulty.EASY, Collections.emptyList());
    }

    static List<String> names(List<TourShorten> tours) {
        List<String> out = new ArrayList<>();
        for (TourShorten t : tours) {
            out.add(t.getName());
        }
        return out;
    }

    @Test
    public void guidesGroupUnderTheListsCaptionsByTheirSeriesTag() {
        Context c = RuntimeEnvironment.getApplication();
        // A series tag still selects its caption when other tags such as an author tag sit beside
        // it.
        assertEquals(c.getString(R.string.show_shoe_guides),
                GuideType.Companion.getTitleForGuideType(GuideType.Companion.getTypeFromTags(Arrays.asList("@free/reihe_ssf", "@author/X"))));
        assertEquals(c.getString(R.string.sled_guides),
                GuideType.Companion.getTitleForGuideType(GuideType.Companion.getTypeFromTags(Arrays.asList("@free/reihe_rof"))));
        assertEquals(c.getString(R.string.skitour_guides),
                GuideType.Companion.getTitleForGuideType(GuideType.Companion.getTypeFromTags(Arrays.asList("@free/reihe_sf"))));
        // the hiking caption takes hiking guides, other series and guides without a series tag
        for (List<String> tags : Arrays.asList(Arrays.asList("@free/reihe_wf"), Arrays.asList("@free/reihe_mtb"),
                Collections.<String>emptyList())) {
            assertEquals(c.getString(R.string.hiking_guides),
                    GuideType.Companion.getTitleForGuideType(GuideType.Companion.getTypeFromTags(tags)));
        }
    }

    @Test
    public void toursSortByGermanNameAndByDistanceFromTheUser() {
        List<TourShorten> tours = Arrays.asList(tour(1, "Zugspitze", 47.42, 10.98), tour(2, "höhenweg", 47.40, 10.26),
                tour(3, "Ährenweg", 47.60, 10.50), tour(4, "Almrunde", 47.41, 10.28));
        // Each sort works on a copy, so tours keeps its order for the next sort.
        List<TourShorten> byName = new ArrayList<>(tours);
        byName.sort(new SortTourByName());
        // German order treats Ä like A and ignores case: "Ährenweg" comes before "Almrunde"
        // because h sorts before l, and lowercase "höhenweg" comes before "Zugspitze".
        assertEquals(Arrays.asList("Ährenweg", "Almrunde", "höhenweg", "Zugspitze"), names(byName));

        List<TourShorten> byDistance = new ArrayList<>(tours);
        // The user stands exactly on höhenweg's start; Almrunde is 0.01 and 0.02 degrees away,
        // Ährenweg 0.2 and 0.24, and Zugspitze 0.72 degrees east.
        byDistance.sort(new SortByDistance2(new CommonLocation(47.40, 10.26, 0, 0, 0, "REGULAR", 0f)));
        assertEquals(Arrays.asList("höhenweg", "Almrunde", "Ährenweg", "Zugspitze"), names(byDistance));
        // without a known position the order stays as given
        byDistance.sort(new SortByDistance2(null));
        assertEquals(Arrays.asList("höhenweg", "Almrunde", "Ährenweg", "Zugspitze"), names(byDistance));
    }

    @Test
    public void toursMarkedDoneAreKeptByIdUntilUnmarked() {
        MarkedToursUtils.INSTANCE.addTourToMarked(31);
        // A duplicate add is harmless: the single remove below clears id 31.
        MarkedToursUtils.INSTANCE.addTourToMarked(31);
        MarkedToursUtils.INSTANCE.addTourToMarked(72);
        assertTrue(MarkedToursUtils.INSTANCE.isTourMarked(31));
        assertFalse(MarkedToursUtils.INSTANCE.isTourMarked(3));
        MarkedToursUtils.INSTANCE.removeTourFromMarked(31);
        assertFalse(MarkedToursUtils.INSTANCE.isTourMarked(31));
        assertTrue(MarkedToursUtils.INSTANCE.isTourMarked(72));
        // The marked ids outlive this test, so the last id is removed to leave the shared state
        // empty.
        MarkedToursUtils.INSTANCE.removeTourFromMarked(72);
    }
}
