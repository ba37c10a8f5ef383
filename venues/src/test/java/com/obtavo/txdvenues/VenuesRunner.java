/*
 * Walks the venues app screen by screen as one Robolectric test against the stub server, printing
 * each activity it reaches. Each step acts on the current activity, then hands it to Screens.next
 * with the expected class to get the following one. Screens.waitFor polls a condition so that
 * lists filled after startup can be read. Dialogs and sign-up go through SignupPage. Shared state
 * lives in the stub server and the AppDataManager singleton, so the steps must run in this order.
 */
package com.obtavo.txdvenues;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Runs the venues app under Robolectric from its launcher against the stub server, and prints each screen
 * reached (the activity and its visible texts): start, nearby venues, browse all, the first venue's home, its menus,
 * its first menu, the basket with a product, the checked basket (signed up), the card screen, the placed order in the
 * user's orders, its details, the loyalty card.
 * mvn -B -q -pl stubs,venues test -Dtest=VenuesRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class VenuesRunner {

    public static void main(String[] args) {
        // Set before JUnit starts so that Robolectric instruments the Android classes itself
        // rather than using prebuilt instrumented jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(VenuesRunner.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit status is 0 only when every test passed, so a shell caller can check the
        // outcome.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * Prints one line per screen, e.g. "== VenueActivity: [...]", with the activity's simple class
     * name first.
     */
    private static void print(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName() + ": " + Screens.texts(a));
    }

    @Test
    public void tour() throws Exception {
        StubServer server = Screens.startServer();
        System.out.println("stub server on " + server.url());
        Activity start = Screens.launch();
        print(start);
        NearbyVenueListActivity nearby = Screens.next(start, NearbyVenueListActivity.class);
        print(nearby);
        nearby.findViewById(R.id.btnNearbyBrowseAllVenues).performClick();
        VenueListActivity list = Screens.next(nearby, VenueListActivity.class);
        // Rows can show up only after a later layout pass, so clicking straight away could find no
        // row.
        Screens.waitFor(() -> firstRow(list.findViewById(R.id.vp_venues)) != null);
        print(list);
        firstRow(list.findViewById(R.id.vp_venues)).performClick();
        VenueActivity venue = Screens.next(list, VenueActivity.class);
        print(venue);
        // Jumps to the menus section through the app's own URI handling instead of tapping the
        // screen.
        venue.handleUri(android.net.Uri.parse("iorder://menu/orderFood"), null, null);
        Screens.waitFor(() -> ((android.widget.ListView) venue.findViewById(R.id.lst_menus)).getCount() > 0);
        print(venue);
        android.widget.ListView menus = venue.findViewById(R.id.lst_menus);
        org.robolectric.Shadows.shadowOf(menus).performItemClick(0);
        SlidingMenuActivity menu = Screens.next(venue, SlidingMenuActivity.class);
        Screens.waitFor(() -> MenuFlowTest.firstRow(menu) != null);
        print(menu);
        MenuFlowTest.firstRow(menu).performClick();
        Screens.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnPortionAdd).performClick();
        // Goes straight into the shared basket singleton, so the basket already holds a table
        // number when its screen opens.
        unnamed.AppDataManager.getInstance().getBasket().setTableNumber("12");
        menu.openBasket();
        BasketActivity basket = Screens.next(menu, BasketActivity.class);
        print(basket);
        // Each call pops one queued intent. Draining them leaves the submit click's intent as the
        // only one Screens.next can see.
        while (org.robolectric.Shadows.shadowOf(basket).getNextStartedActivity() != null) {
            // the location permission request
        }
        // Sign-up comes before submit so that the checked basket belongs to a registered user.
        SignupPage.signUp(server, "Sam", "Lee", "sam@example.com");
        basket.findViewById(R.id.btnSubmitBasket).performClick();
        BasketResponseActivity response = Screens.next(basket, BasketResponseActivity.class);
        print(response);
        response.findViewById(R.id.btnOrderResponsePlaceOrder).performClick();
        SignupPage.press(android.content.DialogInterface.BUTTON_POSITIVE);
        com.ixvonor.views.IOrderCardDetailsActivity card = Screens.next(response, com.ixvonor.views.IOrderCardDetailsActivity.class);
        print(card);
        ((android.widget.EditText) card.findViewById(R.id.cardNumber)).setText("4111111111111111");
        ((android.widget.EditText) card.findViewById(R.id.cardExp)).setText("1230");
        ((android.widget.EditText) card.findViewById(R.id.cardCVV)).setText("123");
        card.findViewById(R.id.btnPayment).performClick();
        // Payment finishes asynchronously, so this waits until the confirmation dialog shows the
        // order reference.
        Screens.waitFor(() -> SignupPage.message().startsWith("Your Order Reference"));
        System.out.println("== " + SignupPage.message());
        SignupPage.press(android.content.DialogInterface.BUTTON_POSITIVE);
        // Confirming the reference dialog leads to a VenueActivity, here expected to show the
        // user's orders.
        VenueActivity orders = Screens.next(card, VenueActivity.class);
        Screens.waitFor(() -> ((android.widget.ListView) orders.findViewById(R.id.lv_orders)).getCount() > 0);
        print(orders);
        org.robolectric.Shadows.shadowOf((android.widget.ListView) orders.findViewById(R.id.lv_orders)).performItemClick(0);
        print(Screens.next(orders, UserOrderActivity.class));
        orders.handleUri(android.net.Uri.parse("iorder://user/loyaltyCard"), null, null);
        // The card title carries the first name given at sign-up, so its appearance shows the
        // loyalty data loaded.
        Screens.waitFor(() -> Screens.texts(orders).contains("Sam's Card"));
        print(orders);
        Screens.stop(server);
    }

    /**
     * Depth-first search that returns the first child of the first non-empty RecyclerView, or null
     * if none is found. For example, a pager holding a page whose RecyclerView has three rows
     * yields row 0.
     */
    private static View firstRow(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getChildCount() > 0) return ((RecyclerView) v).getChildAt(0);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View row = firstRow(((ViewGroup) v).getChildAt(i));
                if (row != null) return row;
            }
        }
        return null;
    }
}
