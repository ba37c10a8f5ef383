/*
 * Robolectric tests of ordering at venue 101 against a StubServer started and stopped around each
 * test. The static helpers are shared with other tests: orderFood reaches the venue's menus
 * through launch, venue selection and the orderFood link; openMenu opens a named menu and waits
 * for its first row; firstRow finds the current pager page by its tag; burgerChoices leads to the
 * Classic Burger's choice screen. Screens started for a result are built here from their intents,
 * and their results are handed back through receiveResult or the fragment's onActivityResult. The
 * tests check the menus, search, portions, choice groups, table choice and the basket check.
 */
package com.obtavo.txdvenues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.Menu2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import unnamed.AppDataManager;

/** Ordering at a venue from the launcher, against the stub server: its menus, a menu, search, portions and choices, tables, the basket. */
@RunWith(RobolectricTestRunner.class)
public class MenuFlowTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() throws Exception {
        Screens.stop(server);
    }

    /** The Lantern selected (its one sales area with it), then "order food". */
    static VenueActivity orderFood() {
        AppDataManager.getInstance().getDataLoader().findNearbyVenues(new LatLng(53.48, -2.25), 5, 1);
        AppDataManager.getInstance().setSelectedVenueId(101);
        VenueActivity home = Screens.next(Screens.launch(), VenueActivity.class);
        // Selecting the current venue on the home screen starts a second VenueActivity for that
        // venue, which the next line picks up.
        home.selectVenue(AppDataManager.getInstance().getCurrentVenue());
        VenueActivity venue = Screens.next(home, VenueActivity.class);
        venue.handleUri(Uri.parse("iorder://menu/orderFood"), null, null);
        // Waits until the menus loaded from the server are shown.
        Screens.waitFor(() -> Screens.texts(venue).contains("Drinks"));
        return venue;
    }

    /** The menu of that name from the venue's menus. */
    static SlidingMenuActivity openMenu(String name) {
        VenueActivity venue = orderFood();
        ListView list = venue.findViewById(R.id.lst_menus);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names are compared exactly, and every row with that name is clicked.
            if (((Menu2) list.getAdapter().getItem(i)).getName().equals(name)) shadowOf(list).performItemClick(i);
        }
        SlidingMenuActivity menu = Screens.next(venue, SlidingMenuActivity.class);
        // Waits until the pager has pages and the current page has at least one laid-out row.
        Screens.waitFor(() -> ((ViewPager) menu.findViewById(R.id.viewpager)).getAdapter().getCount() > 0 && firstRow(menu) != null);
        // Advances the main looper by 700 ms so that tasks posted with a delay have run before the
        // menu is handed back.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        return menu;
    }

    static View firstRow(SlidingMenuActivity menu) {
        ViewPager pager = menu.findViewById(R.id.viewpager);
        // Menu pages are tagged "mSwipeRefreshLayout" plus their index, so index 0 finds
        // "mSwipeRefreshLayout0".
        View page = pager.findViewWithTag("mSwipeRefreshLayout" + pager.getCurrentItem());
        RecyclerView rows = page == null ? null : page.findViewById(R.id.rv_menuItems);
        // Returns null while the page, its list or its first row is missing, which lets waitFor
        // keep polling through this method.
        return rows == null || rows.getChildCount() == 0 ? null : rows.getChildAt(0);
    }

    @Test
    public void orderFoodListsTheServedMenus() {
        List<String> texts = Screens.texts(orderFood());
        // "Served 12:00-21:00" is the food menu's serving time as listed.
        assertTrue(texts.toString(), texts.containsAll(List.of("Food", "Served 12:00-21:00", "Drinks", "Breakfast")));
    }

    @Test
    public void aMenuShowsItsGroupsAndPricedProductsAndAddsAPortion() {
        SlidingMenuActivity menu = openMenu("Drinks");
        List<String> texts = Screens.texts(menu);
        assertTrue(texts.toString(), texts.containsAll(List.of("Beer", "Soft Drinks", "House Lager", "from £2.40")));
        firstRow(menu).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.llPortions)).getChildAt(1).performClick();
        // The stepper raises the quantity from 1 to 2 before the portion is added.
        dialog.findViewById(R.id.btnStepperPlus).performClick();
        dialog.findViewById(R.id.btnPortionAdd).performClick();
        List<BasketItem> lines = AppDataManager.getInstance().getBasket().getItems();
        assertEquals(1, lines.size());
        assertEquals(2, lines.get(0).getQuantity());
        // Portion type 4 is the one picked by the second portion row.
        assertEquals(4, lines.get(0).getPortionTypeId());
        Screens.waitFor(() -> Screens.texts(menu).contains("2 x House Lager (Pint) added to your order"));
    }

    @Test
    public void menuSearchFindsProductsByKeyword() {
        SlidingMenuActivity menu = openMenu("Food");
        shadowOf(menu).clickMenuItem(R.id.action_showmenusearch);
        MenuSearchActivity search = Screens.next(menu, MenuSearchActivity.class);
        // The query is fed straight to the listener instead of being typed into a search view.
        search.onQueryTextChange("cheese");
        Screens.waitFor(() -> {
            // Each poll advances the main looper by 1600 ms so that the delayed search gets to
            // run.
            ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
            return Screens.texts(search).containsAll(List.of("Food", "Classic Burger", "Halloumi Wrap", "Breakfast"));
        });
        // Nachos does not match "cheese" and must be left out.
        assertTrue(!Screens.texts(search).contains("Nachos"));
    }

    /** The last activity started for a result (the app's started activities are one list). */
    static Intent startedForResult(Activity from) {
        Intent last = null;
        // Drains the whole queue of intents started for a result. Entries with a negative request
        // code are skipped, so only true for-result starts count and the last of them is kept.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (next.requestCode >= 0) last = next.intent;
        }
        return last;
    }

    /** Taps the row at the adapter position, after a layout pass. */
    static void clickRow(Activity activity, RecyclerView rows, int position) {
        // Collecting the texts forces a layout pass. Without it findViewHolderForAdapterPosition
        // can return null for rows not yet laid out.
        Screens.texts(activity);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The Food menu's Classic Burger, its table set later and its Regular portion added: the screen of its choices. */
    static PortionChoiceSelectionActivity burgerChoices(SlidingMenuActivity menu) {
        ((ViewPager) menu.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 of the Food menu holds Classic Burger as its first row.
        Screens.waitFor(() -> Screens.texts(menu).contains("Classic Burger"));
        firstRow(menu).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The support dialog's neutral button leads on to a platform AlertDialog, the portion
        // dialog, and waitFor tells the two apart by class.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPortionAdd).performClick();
        // Robolectric only records the started intent, so the choice screen is built from that
        // intent here.
        return Robolectric.buildActivity(PortionChoiceSelectionActivity.class, startedForResult(menu)).setup().get();
    }

    @Test
    public void aProductIsAddedWithTheChoicesMade() {
        SlidingMenuActivity menu = openMenu("Food");
        PortionChoiceSelectionActivity choices = burgerChoices(menu);
        RecyclerView rows = choices.findViewById(R.id.rv_choices);
        // Row 2 opens a nested choice screen for the dressing, whose row 2 gives Ranch.
        clickRow(choices, rows, 2);
        Intent dressing = startedForResult(choices);
        PortionChoiceSelectionActivity nested = Robolectric.buildActivity(PortionChoiceSelectionActivity.class, dressing).setup().get();
        clickRow(nested, nested.findViewById(R.id.rv_choices), 2);
        nested.findViewById(R.id.btnAddToBasketWithChoices).performClick();
        // Hands the nested screen's result back to the outer screen as if that screen had
        // finished.
        shadowOf(choices).receiveResult(dressing, Activity.RESULT_OK, shadowOf(nested).getResultIntent());
        assertTrue(Screens.texts(choices).contains("with Ranch"));
        clickRow(choices, rows, 4);
        choices.findViewById(R.id.btnAddToBasketWithChoices).performClick();
        // The choice screen's result goes to the fragment tagged "portion" with request code 1,
        // which adds the burger with its choices to the basket.
        menu.getFragmentManager().findFragmentByTag("portion").onActivityResult(1, Activity.RESULT_OK, shadowOf(choices).getResultIntent());
        List<BasketItem> lines = AppDataManager.getInstance().getBasket().getItems();
        // The burger is the only basket line without a parent; its choices are its children.
        BasketItem burger = lines.stream().filter(l -> l.getParentId() == null).findFirst().get();
        assertEquals("Classic Burger", burger.getProduct().getName());
        burger.resetChildItems();
        List<String> chosen = new ArrayList<>();
        for (BasketItem choice : burger.getChildItems()) {
            chosen.add(choice.getProduct().getName());
            for (BasketItem sub : choice.getChildItems()) chosen.add(sub.getProduct().getName());
        }
        // Sorting makes the comparison independent of the order in which children are stored.
        chosen.sort(null);
        assertEquals(List.of("Ketchup", "Ranch", "Side Salad"), chosen);
        Screens.waitFor(() -> Screens.texts(menu).contains("1 x Classic Burger (Regular) added to your order"));
    }

    @Test
    public void backOnANestedChoiceScreenDeselectsItsRow() {
        PortionChoiceSelectionActivity choices = burgerChoices(openMenu("Food"));
        clickRow(choices, choices.findViewById(R.id.rv_choices), 2);
        Intent dressing = startedForResult(choices);
        PortionChoiceSelectionActivity nested = Robolectric.buildActivity(PortionChoiceSelectionActivity.class, dressing).setup().get();
        // Backing out of the nested screen sets a result that the outer screen receives below.
        nested.onBackPressed();
        shadowOf(choices).receiveResult(dressing, shadowOf(nested).getResultCode(), shadowOf(nested).getResultIntent());
        assertTrue(!choices.isItemSelected(0, 1, 2));
        // With the dressing row deselected, no choice of the two groups counts as made.
        assertEquals("(0/2 choices selected)", choices.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void eachChoiceGroupTakesOneChoiceAndNoneMayBeLeftOut() {
        PortionChoiceSelectionActivity choices = burgerChoices(openMenu("Food"));
        RecyclerView rows = choices.findViewById(R.id.rv_choices);
        // Row 1 fills only one group, so adding is refused with a prompt for the missing Sauce
        // choice.
        clickRow(choices, rows, 1);
        choices.findViewById(R.id.btnAddToBasketWithChoices).performClick();
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog()).contains("Please select a Sauce choice before adding to your basket."));
        ShadowDialog.getLatestDialog().dismiss();
        clickRow(choices, rows, 4);
        // Rows 4 and 5 belong to the same group, so picking row 5 deselects row 4 and the count
        // stays at 2/2.
        clickRow(choices, rows, 5);
        assertTrue(!choices.isItemSelected(1, 0, 4) && choices.isItemSelected(1, 1, 5));
        assertEquals("(2/2 choices selected)", choices.getSupportActionBar().getSubtitle().toString());
        // Tapping the selected row again clears it, and the count drops to 1/2.
        clickRow(choices, rows, 5);
        assertEquals("(1/2 choices selected)", choices.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void aTableIsChosenForTheBasket() {
        SlidingMenuActivity menu = openMenu("Food");
        firstRow(menu).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the product dialog opens the table list.
        TableNumbersActivity tables = Screens.next(menu, TableNumbersActivity.class);
        Screens.waitFor(() -> Screens.texts(tables).contains("Table 14"));
        // Filtering by "1" keeps the tables whose names contain it, Table 1, 12 and 14, and hides
        // Table 2.
        tables.onQueryTextChange("1");
        Screens.waitFor(() -> Screens.texts(tables).containsAll(List.of("Table 1", "Table 12", "Table 14")) && !Screens.texts(tables).contains("Table 2"));
        RecyclerView rows = tables.findViewById(R.id.rv_tables);
        // After filtering, row 1 is Table 12. Picking it sets the basket's table and closes the
        // screen.
        clickRow(tables, rows, 1);
        assertEquals("12", AppDataManager.getInstance().getBasket().getTableNumber());
        assertTrue(tables.isFinishing());
    }

    @Test
    public void theBasketCheckShowsTheServersTotal() {
        SlidingMenuActivity menu = openMenu("Drinks");
        firstRow(menu).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog portions = ShadowDialog.getLatestDialog();
        ((ViewGroup) portions.findViewById(R.id.llPortions)).getChildAt(1).performClick();
        portions.findViewById(R.id.btnStepperPlus).performClick();
        portions.findViewById(R.id.btnPortionAdd).performClick();
        menu.openBasket();
        BasketActivity basket = Screens.next(menu, BasketActivity.class);
        // Two pints at £4.60 each show as £9.20.
        assertTrue(Screens.texts(basket).containsAll(List.of("2 x House Lager (Pint)", "£9.20")));
        assertTrue(Screens.texts(basket).contains("Current wait time: 15 mins"));
        // With an email address on the profile, submitting goes on to the check, where
        // CardPaymentTest was sent to sign-up first.
        AppDataManager.getInstance().getUserProfile().setEmailAddress("ann@example.com");
        while (shadowOf(basket).getNextStartedActivity() != null) {
            // the location permission request, when the device's location is on
        }
        basket.findViewById(R.id.btnSubmitBasket).performClick();
        BasketResponseActivity response = Screens.next(basket, BasketResponseActivity.class);
        assertTrue(Screens.texts(response).toString(), Screens.texts(response).containsAll(List.of("2 x House Lager (Pint)", "£9.20", "Proceed to Payment (£9.20)")));
        // The check returns an order id that begins with "T".
        assertTrue(AppDataManager.getInstance().getOrder().orderId.startsWith("T"));
    }
}
