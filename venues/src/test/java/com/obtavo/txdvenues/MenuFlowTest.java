package com.obtavo.txdvenues;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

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

    /** The Lantern's home, then "order food". */
    static VenueActivity orderFood() {
        AppDataManager.getInstance().getDataLoader().findNearbyVenues(new LatLng(53.48, -2.25), 5, 1);
        AppDataManager.getInstance().setSelectedVenueId(101);
        VenueActivity venue = Screens.next(Screens.launch(), VenueActivity.class);
        venue.handleUri(Uri.parse("iorder://menu/orderFood"), null, null);
        Screens.waitFor(() -> Screens.texts(venue).contains("Drinks"));
        return venue;
    }

    @Test
    public void orderFoodListsTheServedMenus() {
        List<String> texts = Screens.texts(orderFood());
        assertTrue(texts.toString(), texts.containsAll(List.of("Food", "Served 12:00-21:00", "Drinks", "Breakfast")));
    }
}
