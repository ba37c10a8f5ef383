/*
 * Checks the greenDAO data layer through the app's DaoSession. The two round-trip tests insert
 * rows linked only by their key values, then call clear() so the session's cached entities are
 * dropped and every later load and relation getter reads from the database. They assert the order
 * that relations return, which differs from the insert order. The last test checks that
 * DataLoader.sortByDistance reorders a list in place, nearest first. After each test the default
 * EventBus is reset, because each test creates the application again.
 */
package com.obtavo.txdvenues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.ixvonor.data.County;
import com.ixvonor.data.DaoSession;
import com.ixvonor.data.Favourite;
import com.ixvonor.data.JoinKeywordToDisplayRecord;
import com.ixvonor.data.Keyword;
import com.ixvonor.data.Menu2;
import com.ixvonor.data.MenuDisplayGroup;
import com.ixvonor.data.MenuDisplayGroupItem;
import com.ixvonor.data.Promotion;
import com.ixvonor.data.Venue;
import com.ixvonor.data.VenueImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.AppDataManager;
import unnamed.DataLoader;

/** The greenDAO layer's round trip of a venue and of a menu with their relations, and the nearest-first order. */
@RunWith(RobolectricTestRunner.class)
public class VenueDataTest {

    @After
    public void tearDown() throws Exception {
        // The application installs the default EventBus once a process; clearing it lets the next
        // test's application do so again.
        Screens.resetEventBus();
    }

    /**
     * Only the id, name, county, position and rear-menu id vary; every other Venue constructor
     * argument is fixed, and a null rear-menu id means no rear menu.
     */
    private static Venue venue(long id, String name, String county, double lat, double lng, Long rearMenuId) {
        return new Venue(id, name, "1 Street", "Town", county, "PC1", "GB", lat, lng, null, "", "", false, true, 0, 0, rearMenuId);
    }

    @Test
    public void venueRoundTripsWithItsImagesRearMenuCountyAndFavourite() {
        DaoSession s = AppDataManager.getInstance().getDaoSession();
        // The rear-menu id 70 is what links this venue to the two promotions below, whose last
        // argument is also 70.
        s.getVenueDao().insert(venue(7, "Crown", "Cumbria", 54.6, -3.1, 70L));
        s.getVenueImageDao().insert(new VenueImage(null, "http://127.0.0.1/a.png", 7));
        // The promotion with order 1 is inserted before the one with order 0, yet the assert
        // expects "First" then "Second", so getPromotions must sort by that field rather than by
        // insertion.
        s.getRearMenuItemDao().insert(new Promotion(null, 1, "iorder://menu/about", "Second", "link", true, false, null, null, 70));
        s.getRearMenuItemDao().insert(new Promotion(null, 0, "iorder://menu/offers", "First", "link", true, true, null, null, 70));
        s.getCountyDao().insert(new County("Cumbria"));
        // A Favourite row for venue 7 is what makes isFavourite return true after the reload.
        s.getFavouriteDao().insert(new Favourite("Crown", 7));
        // Without clearing, load would hand back the cached instances just inserted, and the
        // relations would not be read from the database.
        s.clear();

        Venue v = s.getVenueDao().load(7L);
        assertEquals("Crown", v.getName());
        assertEquals("http://127.0.0.1/a.png", v.getImages().get(0).getUrl());
        List<String> titles = new ArrayList<>();
        for (Promotion p : v.getRearMenu().getPromotions()) titles.add(p.getTitle());
        assertEquals(Arrays.asList("First", "Second"), titles);
        assertTrue(v.isFavourite());
        // The county's key is its name, and getVenues resolves the venues whose county field
        // matches it, here only venue 7.
        assertEquals(7L, (long) s.getCountyDao().load("Cumbria").getVenues().get(0).getId());
    }

    @Test
    public void menuRoundTripsWithItsGroupsItemsAndKeywords() {
        DaoSession s = AppDataManager.getInstance().getDaoSession();
        // The menu's last argument, 1011, is the sales area that findMenusBySalesAreaId(1011)
        // finds it by; the second date, 2000, is what getUpdated must return.
        s.getMenuDao().insert(new Menu2("1011/1", 1L, true, 1, new Date(1000), new Date(2000), "Food", "All day", "", 1011));
        // Mains (order 2) is inserted before Starters (order 1); the expected list Starters, Mains
        // shows the groups come back sorted by that order.
        s.getMenuDisplayGroupDao().insert(new MenuDisplayGroup("1011/1/12", 12, 2, "Mains", "1011/1"));
        s.getMenuDisplayGroupDao().insert(new MenuDisplayGroup("1011/1/11", 11, 1, "Starters", "1011/1"));
        // Item 9 is a link with order 2 to menu 2; item 8 below is a product with order 1 and
        // display record 121, so item 8 comes first in the group.
        s.getMenuDisplayGroupItemDao().insert(new MenuDisplayGroupItem("1011/1/12/9", 9, 2, 1L, "link", "Drinks?", null, null, null, null, 2L, null, null, null, null, 0, "1011/1/12", null));
        s.getMenuDisplayGroupItemDao().insert(new MenuDisplayGroupItem("1011/1/12/8", 8, 1, 1L, "product", null, null, null, null, null, null, null, null, null, null, 1, "1011/1/12", 121L));
        Keyword beef = new Keyword(null, "beef");
        s.getKeywordDao().insert(beef);
        s.getKeywordDao().insert(new Keyword(null, "vegetarian"));
        // beef's id is only known after its insert, which is why the join is made after it; the
        // join ties beef to display record 121.
        s.getJoinKeywordToDisplayRecordDao().insert(new JoinKeywordToDisplayRecord(null, beef.getId(), 121L));
        s.clear();

        Menu2 menu = s.getMenuDao().findMenusBySalesAreaId(1011).get(0);
        assertEquals(new Date(2000), menu.getUpdated());
        List<String> groups = new ArrayList<>();
        for (MenuDisplayGroup g : menu.getDisplayGroups()) groups.add(g.getName());
        assertEquals(Arrays.asList("Starters", "Mains"), groups);
        // getDisplayGroup(12) picks the group by its number, and its items come back product
        // first, as their order values 1 and 2 require.
        List<MenuDisplayGroupItem> items = menu.getDisplayGroup(12).getItems();
        assertTrue(items.get(0).isProduct() && items.get(1).isLink());
        assertEquals(2L, (long) items.get(1).getLinkMenu());
        assertEquals("beef", s.getKeywordDao().findKeywordsByJoinId(items.get(0).getDisplayRecordId()).get(0).getName());
        // vegetarian has no join row, so only beef is found for record 121.
        assertEquals(1, s.getKeywordDao().findKeywordsByJoinId(121L).size());
    }

    @Test
    public void sortByDistanceOrdersNearestFirst() {
        // From 53.80,-1.55, Near is 0.01° of latitude away (about 1 km). Middle is 0.16° north and
        // 0.47° east, about 36 km once longitude is scaled by cos 53.8°. Far is 1.2° north, about
        // 133 km.
        List<Venue> venues = new ArrayList<>(Arrays.asList(
                venue(1, "Far", "X", 55.0, -1.6, null), venue(2, "Near", "X", 53.81, -1.55, null), venue(3, "Middle", "X", 53.96, -1.08, null)));
        // The sort works on the list given, so it is copied into an ArrayList; the fixed-size list
        // from Arrays.asList alone could not be reordered by a list-replacing sort.
        DataLoader.sortByDistance(new LatLng(53.80, -1.55), venues);
        assertEquals("Near", venues.get(0).getName());
        assertEquals("Middle", venues.get(1).getName());
        assertEquals("Far", venues.get(2).getName());
    }
}
