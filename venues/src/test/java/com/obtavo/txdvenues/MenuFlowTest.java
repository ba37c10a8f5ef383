package com.obtavo.txdvenues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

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

    /** The Lantern's home, then "order food". */
    static VenueActivity orderFood() {
        AppDataManager.getInstance().getDataLoader().findNearbyVenues(new LatLng(53.48, -2.25), 5, 1);
        AppDataManager.getInstance().setSelectedVenueId(101);
        VenueActivity venue = Screens.next(Screens.launch(), VenueActivity.class);
        venue.handleUri(Uri.parse("iorder://menu/orderFood"), null, null);
        Screens.waitFor(() -> Screens.texts(venue).contains("Drinks"));
        return venue;
    }

    /** The menu of that name from the venue's menus. */
    static SlidingMenuActivity openMenu(String name) {
        VenueActivity venue = orderFood();
        ListView list = venue.findViewById(R.id.lst_menus);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Menu2) list.getAdapter().getItem(i)).getName().equals(name)) shadowOf(list).performItemClick(i);
        }
        SlidingMenuActivity menu = Screens.next(venue, SlidingMenuActivity.class);
        Screens.waitFor(() -> ((ViewPager) menu.findViewById(R.id.viewpager)).getAdapter().getCount() > 0 && firstRow(menu) != null);
        return menu;
    }

    static View firstRow(SlidingMenuActivity menu) {
        ViewPager pager = menu.findViewById(R.id.viewpager);
        View page = pager.findViewWithTag("mSwipeRefreshLayout" + pager.getCurrentItem());
        RecyclerView rows = page == null ? null : page.findViewById(R.id.rv_menuItems);
        return rows == null || rows.getChildCount() == 0 ? null : rows.getChildAt(0);
    }

    @Test
    public void orderFoodListsTheServedMenus() {
        List<String> texts = Screens.texts(orderFood());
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
        dialog.findViewById(R.id.btnStepperPlus).performClick();
        dialog.findViewById(R.id.btnPortionAdd).performClick();
        List<BasketItem> lines = AppDataManager.getInstance().getBasket().getItems();
        assertEquals(1, lines.size());
        assertEquals(2, lines.get(0).getQuantity());
        assertEquals(4, lines.get(0).getPortionTypeId());
        Screens.waitFor(() -> Screens.texts(menu).contains("2 x House Lager (Pint) added to your order"));
    }

    @Test
    public void menuSearchFindsProductsByKeyword() {
        SlidingMenuActivity menu = openMenu("Food");
        shadowOf(menu).clickMenuItem(R.id.action_showmenusearch);
        MenuSearchActivity search = Screens.next(menu, MenuSearchActivity.class);
        search.onQueryTextChange("cheese");
        Screens.waitFor(() -> {
            ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
            return Screens.texts(search).containsAll(List.of("Food", "Classic Burger", "Halloumi Wrap", "Breakfast"));
        });
        assertTrue(!Screens.texts(search).contains("Nachos"));
    }
}
