package com.obtavo.txdvenues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.ixvonor.data.County;
import com.ixvonor.data.DaoSession;
import com.ixvonor.data.Favourite;
import com.ixvonor.data.Promotion;
import com.ixvonor.data.Venue;
import com.ixvonor.data.VenueImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppDataManager;
import unnamed.DataLoader;

/** The greenDAO layer's round trip of a venue with its relations, and the nearest-first order. */
@RunWith(RobolectricTestRunner.class)
public class VenueDataTest {

    @After
    public void tearDown() throws Exception {
        Screens.resetEventBus();
    }

    private static Venue venue(long id, String name, String county, double lat, double lng, Long rearMenuId) {
        return new Venue(id, name, "1 Street", "Town", county, "PC1", "GB", lat, lng, null, "", "", false, true, 0, 0, rearMenuId);
    }

    @Test
    public void venueRoundTripsWithItsImagesRearMenuCountyAndFavourite() {
        DaoSession s = AppDataManager.getInstance().getDaoSession();
        s.getVenueDao().insert(venue(7, "Crown", "Cumbria", 54.6, -3.1, 70L));
        s.getVenueImageDao().insert(new VenueImage(null, "http://127.0.0.1/a.png", 7));
        s.getRearMenuItemDao().insert(new Promotion(null, 1, "iorder://menu/about", "Second", "link", true, false, null, null, 70));
        s.getRearMenuItemDao().insert(new Promotion(null, 0, "iorder://menu/offers", "First", "link", true, true, null, null, 70));
        s.getCountyDao().insert(new County("Cumbria"));
        s.getFavouriteDao().insert(new Favourite("Crown", 7));
        s.clear();

        Venue v = s.getVenueDao().load(7L);
        assertEquals("Crown", v.getName());
        assertEquals("http://127.0.0.1/a.png", v.getImages().get(0).getUrl());
        List<String> titles = new ArrayList<>();
        for (Promotion p : v.getRearMenu().getPromotions()) titles.add(p.getTitle());
        assertEquals(Arrays.asList("First", "Second"), titles);
        assertTrue(v.isFavourite());
        assertEquals(7L, (long) s.getCountyDao().load("Cumbria").getVenues().get(0).getId());
    }

    @Test
    public void sortByDistanceOrdersNearestFirst() {
        List<Venue> venues = new ArrayList<>(Arrays.asList(
                venue(1, "Far", "X", 55.0, -1.6, null), venue(2, "Near", "X", 53.81, -1.55, null), venue(3, "Middle", "X", 53.96, -1.08, null)));
        DataLoader.sortByDistance(new LatLng(53.80, -1.55), venues);
        assertEquals("Near", venues.get(0).getName());
        assertEquals("Middle", venues.get(1).getName());
        assertEquals("Far", venues.get(2).getName());
    }
}
