/*
 * Drives the app through Robolectric from the dashboard to a guide's detail screen, buys a guide
 * through BillingStandIn and redeems voucher codes, then checks both the screens and
 * PurchaseHelper's list of bought guide ids. The helpers guideDetail and myGuides each start again
 * from Screens.dashboard, which first closes the screens shown before, so every check reads a
 * freshly built screen. The app-wide purchase list and BillingStandIn's settings outlive a test,
 * so tearDown empties the one and resets the other. Voucher ids live in ConfigUtils, which the
 * tests set and read directly.
 */
package de.dalrodex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;
import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import de.dalrodex.library.livedata.AppLiveData;
import de.dalrodex.library.model.GuideShorten;
import de.dalrodex.library.model.Point;
import de.dalrodex.library.network.enums.GuideType;
import de.dalrodex.library.utils.ConfigUtils;
import de.dalrodex.library.utils.PurchaseHelper;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import start.AppStart;

/** Buying a guide and redeeming vouchers, from the dashboard through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class PurchaseAndVoucherTest {
    /**
     * Exact titles as the guide lists show them; clicks and containment checks find rows by this
     * text.
     */
    private static final String OBERSTDORF = "Wandern rund um Oberstdorf";
    private static final String STUBAITAL = "Schneeschuhtouren im Stubaital";

    @After
    public void tearDown() throws Exception {
        Screens.closeAll();
        BillingStandIn.reset();
        // the app keeps its purchase list for the process, which Robolectric keeps between tests
        Method setValue = LiveData.class.getDeclaredMethod("setValue", Object.class);
        // LiveData.setValue is protected, so it is reached by reflection; it runs synchronously
        // here because Robolectric runs the test on the main thread.
        setValue.setAccessible(true);
        // An empty list, so the next test's "Meine Guides" starts with no store purchases.
        setValue.invoke(AppLiveData.INSTANCE.getPurchasesLiveData(), new ArrayList<Purchase>());
    }

    /**
     * Opens the list of available guides, then the named guide's detail; the 4000 ms settle gives
     * the loads from the local server time to finish.
     */
    private static AppStart.Screen guideDetail(String guide) throws Exception {
        AppStart.Screen s = Screens.dashboard();
        AppStart.click(s.activity, "Verfügbare Guides");
        s = Screens.follow(s, 4000);
        AppStart.click(s.activity, guide);
        return Screens.follow(s, 4000);
    }

    /**
     * Returns every text on the "Meine Guides" screen; callers only ask whether a guide title is
     * among them.
     */
    private static List<String> myGuides() throws Exception {
        AppStart.Screen s = Screens.dashboard();
        AppStart.click(s.activity, "Meine Guides");
        return Screens.follow(s, 4000).texts();
    }

    @Test
    public void buyingAGuideStaysLockedWhileTheStoreAnswersUnpaidAndUnlocksOncePaid() throws Exception {
        AppStart.Screen s = guideDetail(STUBAITAL);
        // Buttons appear as "[label]" in the texts; the message shows all texts when the check
        // fails.
        assertTrue(s.texts().toString(), s.texts().containsAll(Arrays.asList("[9,99 €]", "[Gutschein einlösen]")));

        // With BillingStandIn's default settings the buy flow does not end paid: exactly one
        // "cancelled" toast, the price button stays, and the guide is not among the own guides.
        AppStart.click(s.activity, "9,99 €");
        s = Screens.follow(s, 2000);
        assertEquals(Collections.singletonList("Der Kauf wurde abgebrochen."), AppStart.toasts());
        assertTrue(s.texts().contains("[9,99 €]"));
        assertFalse(myGuides().contains(STUBAITAL));

        // test code alone lets the stand-in's buy flow end paid
        BillingStandIn.setCompleteBuyFlows(true);
        // Reopened from the dashboard, because myGuides closed the previous detail screen.
        s = guideDetail(STUBAITAL);
        AppStart.click(s.activity, "9,99 €");
        s = Screens.follow(s, 2000);
        assertTrue(AppStart.toasts().contains("Kauf erfolgreich"));
        assertTrue(s.texts().toString(), s.texts().contains("[Guide herunterladen]"));
        assertFalse(s.texts().contains("[Gutschein einlösen]"));
        // After paying, a download dialog is on top of the detail screen.
        assertEquals("Guide herunterladen", Screens.dialogTexts().get(0));
        assertTrue(myGuides().contains(STUBAITAL));
    }

    @Test
    public void aVoucherUnlocksItsGuideFromTheDetailAndFromSettings() throws Exception {
        AppStart.Screen s = guideDetail(OBERSTDORF);
        AppStart.click(s.activity, "Gutschein einlösen");
        s = Screens.follow(s, 1000);
        assertEquals("Gutschein einlösen", s.title());

        AppStart.click(s.activity, "Einlösen");
        // An empty code is refused at once, with no server round trip, so no follow is needed
        // before reading the dialog.
        assertEquals(Arrays.asList("Kein Gutscheincode", "Bitte geben Sie einen Gutscheincode ein.", "[OK]"), Screens.dialogTexts());
        Screens.clickInDialog("OK");
        // A code the server does not know; the refusal must store no voucher id.
        Screens.type(s.activity, "KEIN-GUTSCHEIN");
        AppStart.click(s.activity, "Einlösen");
        s = Screens.follow(s, 3000);
        assertEquals("Ungültiger Gutschein", Screens.dialogTexts().get(0));
        Screens.clickInDialog("OK");
        assertTrue(ConfigUtils.INSTANCE.getVouchersCollectionIds().isEmpty());

        // Lower case here, upper case in settings below; both redeem, so the match does not depend
        // on case.
        Screens.type(s.activity, "oberstdorf-2019");
        AppStart.click(s.activity, "Einlösen");
        s = Screens.follow(s, 3000);
        assertEquals("Gutschein eingelöst", Screens.dialogTexts().get(0));
        Screens.clickInDialog("Zurück");
        assertTrue(s.texts().toString(), s.texts().containsAll(Arrays.asList(OBERSTDORF, "[Guide herunterladen]")));
        // Redemption stores the guide's id, 3, as the one voucher collection id.
        assertEquals(Collections.singletonList(3), ConfigUtils.INSTANCE.getVouchersCollectionIds());

        // its tours open: a private one shows its page
        AppStart.click(s.activity, "3 Touren");
        s = Screens.follow(s, 3000);
        AppStart.click(s.activity, "Höhenweg am Söllereck");
        s = Screens.follow(s, 3000);
        assertTrue(s.texts().toString(), s.texts().contains("Höhenweg am Söllereck"));
        // No dialog on the tour page means the redeemed guide does not block it.
        assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().isEmpty());
        assertTrue(myGuides().contains(OBERSTDORF));

        // removing the voucher locks the guide again
        ConfigUtils.INSTANCE.setVouchersCollectionIds(Collections.<Integer>emptyList());
        // "Meine Guides" reads the voucher ids anew, so emptying them hides the guide without any
        // other step.
        assertFalse(myGuides().contains(OBERSTDORF));

        // settings offer the voucher too (show_vouchers_in_settings)
        s = Screens.dashboard();
        AppStart.click(s.activity, "Einstellungen");
        s = Screens.follow(s, 2000);
        AppStart.click(s.activity, "Gutschein einlösen");
        // Index 0 is the dialog's title, index 1 its prompt.
        assertEquals("Bitte geben Sie Ihren Gutscheincode ein.", Screens.dialogTexts().get(1));
        Screens.type(s.activity, "OBERSTDORF-2019");
        // In settings the "Einlösen" button sits in the dialog, not on the activity as on the
        // detail screen.
        Screens.clickInDialog("Einlösen");
        s = Screens.follow(s, 3000);
        assertEquals("Gutschein eingelöst", Screens.dialogTexts().get(0));
        assertTrue(s.texts().toString(), s.texts().containsAll(Arrays.asList(OBERSTDORF, "[Guide herunterladen]")));
        assertTrue(myGuides().contains(OBERSTDORF));
    }

    @Test
    public void boughtGuidesAreTheStorePurchasesAndTheRedeemedVouchers() {
        // One centre point shared by all three guides; only the ids and product ids matter here.
        Point center = new Point(0, 47.4, 10.3, 0.0, "", 0);
        List<GuideShorten> guides = Arrays.asList(
                new GuideShorten(3, OBERSTDORF, 3, GuideType.None, "de.dalrodex.guide.oberstdorf", center),
                new GuideShorten(7, STUBAITAL, 3, GuideType.None, "de.dalrodex.guide.stubaital", center),
                new GuideShorten(9, "Ohne Produkt", 0, GuideType.None, null, center));
        Purchase stubaital = new Purchase("de.dalrodex.guide.stubaital", "t1", Purchase.PurchaseState.PURCHASED, true);
        Purchase other = new Purchase("de.dalrodex.guide.anderer", "t2", Purchase.PurchaseState.PURCHASED, true);

        assertEquals(Collections.emptyList(), PurchaseHelper.INSTANCE.getBoughtGuidesIds(guides, Collections.<Purchase>emptyList()));
        // The purchase of an unknown product matches no guide and is dropped; order of purchases
        // does not matter, giving [7]. Guide 9 has no product id and never matches.
        assertEquals(Collections.singletonList(7), PurchaseHelper.INSTANCE.getBoughtGuidesIds(guides, Arrays.asList(other, stubaital)));

        // vouchers: each redeemed guide id is kept, also for guides not (yet) loaded
        ConfigUtils.INSTANCE.setVouchersCollectionIds(Arrays.asList(3, 12));
        // Store matches come first, then the voucher ids in their stored order: [7] plus [3, 12]
        // gives [7, 3, 12]; 12 is kept although no guide 12 is loaded.
        assertEquals(Arrays.asList(7, 3, 12), PurchaseHelper.INSTANCE.getBoughtGuidesIds(guides, Collections.singletonList(stubaital)));
        ConfigUtils.INSTANCE.setVouchersCollectionIds(Collections.singletonList(12));
        // Only the voucher id remains with no purchases: [12].
        assertEquals(Collections.singletonList(12), PurchaseHelper.INSTANCE.getBoughtGuidesIds(guides, Collections.<Purchase>emptyList()));
    }
}
