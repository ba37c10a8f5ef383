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
 * its first menu, the basket.
 * mvn -B -q -pl stubs,venues test -Dtest=VenuesRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class VenuesRunner {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(VenuesRunner.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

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
        Screens.waitFor(() -> firstRow(list.findViewById(R.id.vp_venues)) != null);
        print(list);
        firstRow(list.findViewById(R.id.vp_venues)).performClick();
        VenueActivity venue = Screens.next(list, VenueActivity.class);
        print(venue);
        venue.handleUri(android.net.Uri.parse("iorder://menu/orderFood"), null, null);
        Screens.waitFor(() -> ((android.widget.ListView) venue.findViewById(R.id.lst_menus)).getCount() > 0);
        print(venue);
        android.widget.ListView menus = venue.findViewById(R.id.lst_menus);
        org.robolectric.Shadows.shadowOf(menus).performItemClick(0);
        SlidingMenuActivity menu = Screens.next(venue, SlidingMenuActivity.class);
        Screens.waitFor(() -> MenuFlowTest.firstRow(menu) != null);
        print(menu);
        menu.openBasket();
        print(Screens.next(menu, BasketActivity.class));
        Screens.stop(server);
    }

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
