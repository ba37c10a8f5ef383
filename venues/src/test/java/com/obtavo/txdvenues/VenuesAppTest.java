/*
 * Drives the venues app from its launcher against a stub server started and stopped around each
 * test. Without a selected venue the launcher opens the nearby list, and browseAll goes on from it
 * to the full venue list. Tests check the first listing and the home of a preselected venue. They
 * check the nearby order for a simulated position in Leeds, with location updates stopping on
 * pause. They also check that the list filter survives a venue update posted on the EventBus.
 * Lists fill on background threads, so each test polls with Screens.waitFor before reading texts
 * or counts.
 */
package com.obtavo.txdvenues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.model.LatLng;
import com.ixvonor.events.EventVenuesUpdated;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import unnamed.AppDataManager;

/** The venues app from its launcher, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class VenuesAppTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() throws Exception {
        Screens.stop(server);
    }

    private VenueListActivity browseAll() {
        // Screens.next fails unless the launcher's first screen is the nearby list, which is what
        // it opens when no venue is selected.
        NearbyVenueListActivity nearby = Screens.next(Screens.launch(), NearbyVenueListActivity.class);
        nearby.findViewById(R.id.btnNearbyBrowseAllVenues).performClick();
        return Screens.next(nearby, VenueListActivity.class);
    }

    @Test
    public void firstStartListsTheServedVenues() {
        VenueListActivity list = browseAll();
        // Either name showing means the list has loaded; the full set, with both country headings,
        // is checked only after that.
        Screens.waitFor(() -> Screens.texts(list).contains("Shandon Bells") || Screens.texts(list).contains("Copper Kettle"));
        List<String> texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("United Kingdom", "Ireland", "Copper Kettle", "The Lantern", "Northern Star")));
    }

    @Test
    public void startWithASelectedVenueOpensItsHome() {
        // Loads venues around Manchester so venue 101 exists locally before it is selected.
        AppDataManager.getInstance().getDataLoader().findNearbyVenues(new LatLng(53.48, -2.25), 5, 1);
        AppDataManager.getInstance().setSelectedVenueId(101);
        VenueActivity venue = Screens.next(Screens.launch(), VenueActivity.class);
        ((android.support.v4.widget.DrawerLayout) venue.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.START, false);
        // The drawer is opened first because Screens.texts keeps only views that are shown, and
        // entries such as "About This App" are in the drawer.
        Screens.waitFor(() -> Screens.texts(venue).contains("Quiz Night"));
        List<String> texts = Screens.texts(venue);
        // The address is one TextView whose lines are joined by newlines.
        assertTrue(texts.toString(), texts.containsAll(List.of("The Lantern", "4 Quay Street\nManchester\nGreater Manchester\nM3 3JE", "Quiz Night", "About This App")));
        // A served entry titled "Hidden" must not be among the shown texts.
        assertTrue(texts.toString(), !texts.contains("Hidden"));
    }

    @Test
    public void nearbyListOrdersVenuesByDistance() {
        // Both location permissions are granted, and GPS is enabled below, so the screen can
        // receive the simulated position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location leeds = new Location(LocationManager.GPS_PROVIDER);
        leeds.setLatitude(53.80);
        leeds.setLongitude(-1.55);
        // The position is in Leeds, 53.80,-1.55; the expected names below are in order of distance
        // from it.
        shadowOf(lm).simulateLocation(leeds);
        Activity nearby = Screens.next(Screens.launch(), NearbyVenueListActivity.class);
        ListView list = nearby.findViewById(R.id.lstNearbyVenues);
        // The adapter fills after the location and the venue data arrive, so the test polls until
        // it holds items.
        Screens.waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((com.ixvonor.data.Venue) list.getAdapter().getItem(i)).getName());
        assertEquals(List.of("Harbour Arms", "Riverside Tap", "Millstone", "The Lantern", "Copper Kettle", "Northern Star"), names);
        // Leaving the screen stops the location updates.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(nearby);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void venueListFilterNarrowsTheList() {
        VenueListActivity list = browseAll();
        RecyclerView search = list.findViewById(R.id.rv_searchVenues);
        // The server's venues give 8 entries before any filter; the adapter is null until the list
        // has loaded.
        Screens.waitFor(() -> search.getAdapter() != null && search.getAdapter().getItemCount() == 8);
        // The query "york" narrows the list to the three venues asserted below.
        list.onQueryTextChange("york");
        Screens.waitFor(() -> search.getAdapter().getItemCount() == 3);
        // Venues fetched again keep the filter typed.
        EventBus.getDefault().post(new EventVenuesUpdated());
        Screens.waitFor(() -> search.getAdapter().getItemCount() == 3);
        assertTrue(Screens.texts(list).containsAll(List.of("Harbour Arms", "Millstone", "Riverside Tap")));
    }
}
