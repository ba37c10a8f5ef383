package com.obtavo.txdvenues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.ixvonor.data.Favourite;
import com.ixvonor.data.Offer;
import com.ixvonor.data.OfferDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

import stubserver.StubServer;
import unnamed.AppDataManager;

/** A venue's pages from its links, against the stub server: offers, special promotions, favourites, terms and licences. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignupPage.class)
public class VenuePagesTest {
    private StubServer server;
    private VenueActivity venue;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // Fills the local data with the venues the server returns around this point, ahead of
        // selecting venue 101 from them.
        AppDataManager.getInstance().getDataLoader().findNearbyVenues(new LatLng(53.48, -2.25), 5, 1);
        AppDataManager.getInstance().setSelectedVenueId(101);
        AppDataManager.getInstance().getUserProfile().setFavouritePromptShown(true);
        // With a venue selected the launcher must start VenueActivity; Screens.next throws if it
        // starts any other screen.
        venue = Screens.next(Screens.launch(), VenueActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        Screens.stop(server);
    }

    @Test
    public void theVenuesOffersListAndAnOfferOpens() {
        venue.handleUri(Uri.parse("iorder://menu/offers"), null, null);
        // Both titles must show before the absence of a third title is checked, otherwise an
        // unfilled list would pass the assertFalse.
        Screens.waitFor(() -> Screens.texts(venue).containsAll(List.of("Two Pints for £7", "Free Coffee with Breakfast")));
        assertFalse(Screens.texts(venue).contains("Summer Cocktails"));
        // Item 0 is the "Two Pints for £7" offer, as the offer screen's texts below confirm.
        shadowOf((ListView) venue.findViewById(R.id.lv_offers)).performItemClick(0);
        OfferActivity offer = Screens.next(venue, OfferActivity.class);
        assertTrue(Screens.texts(offer).containsAll(List.of("Two Pints for £7", "Any two pints of house lager, Monday to Thursday.", "Claim Offer")));
        offer.findViewById(R.id.btnClaimOffer).performClick();
        // Claiming shows a dialog whose message ends with the offer's code PINTS7.
        assertTrue(SignupPage.message().endsWith("PINTS7"));
    }

    /** The claim code shows again when the screen is recreated (turned) with its dialog open. */
    @Test
    public void aClaimedOfferKeepsItsCodeWhenTheScreenTurns() {
        venue.handleUri(Uri.parse("iorder://menu/offers"), null, null);
        Screens.waitFor(() -> Screens.texts(venue).contains("Two Pints for £7"));
        shadowOf((ListView) venue.findViewById(R.id.lv_offers)).performItemClick(0);
        // A one-element array lets the lambda hand the started intent out to this method.
        Intent[] started = new Intent[1];
        Screens.waitFor(() -> (started[0] = shadowOf(venue).getNextStartedActivity()) != null);
        // The controller is kept, instead of using Screens.next, so the same screen can be
        // recreated below.
        ActivityController<OfferActivity> offer = Robolectric.buildActivity(OfferActivity.class, started[0]).setup();
        offer.get().findViewById(R.id.btnClaimOffer).performClick();
        // recreate destroys and rebuilds the activity as a rotation would; the assert reads the
        // last support AlertDialog shown, so the code must be shown again after it.
        offer.recreate();
        assertTrue(SignupPage.message().endsWith("PINTS7"));
    }

    @Test
    public void offersRefreshedReplaceTheOldOnes() {
        OfferDao offers = AppDataManager.getInstance().getDaoSession().getOfferDao();
        // Waits for the two offers the server serves for venue 101 to be stored by the load that
        // setup started.
        Screens.waitFor(() -> offers.findByVenueId(101).size() == 2);
        // A third stored offer for the venue; the count of 2 expected after the refresh shows
        // stored offers are replaced, not merged.
        offers.insert(new Offer(1L, 101, "Withdrawn", "", null, "", 0));
        AppDataManager.getInstance().refreshOffers(101);
        Screens.waitFor(() -> offers.findByVenueId(101).size() == 2);
        assertEquals("Two Pints for £7", offers.findByVenueId(101).get(0).getTitle());
    }

    /** The promotions list opens a promotion's served page; its link opens the other promotion natively. */
    @Test
    public void aSpecialPromotionOpensItsPage() throws Exception {
        venue.handleUri(Uri.parse("iorder://menu/special"), null, null);
        Screens.waitFor(() -> Screens.texts(venue).contains("Quiz Night"));
        shadowOf((ListView) venue.findViewById(R.id.lv_specialPromos)).performItemClick(0);
        SpecialPromotionActivity promotion = Screens.next(venue, SpecialPromotionActivity.class);
        assertEquals("Quiz Night", promotion.getSupportActionBar().getTitle().toString());
        // Robolectric's WebView loads nothing, so the promotion page is fetched from the last URL
        // given to it.
        String url = shadowOf(promotion.webView).getLastLoadedUrl();
        String page;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains("Teams of up to six"));
        // (?s) lets .* cross line breaks, so the href of the anchor reading "Quiz Jackpot Rules"
        // is captured from anywhere in the page; without a match the whole page would come back
        // unchanged.
        String link = page.replaceAll("(?s).*<a href=\"([^\"]+)\">Quiz Jackpot Rules.*", "$1");
        // true means the client handled the link itself, here by starting another
        // SpecialPromotionActivity for it.
        assertTrue(shadowOf(promotion.webView).getWebViewClient().shouldOverrideUrlLoading(promotion.webView, link));
        SpecialPromotionActivity next = Screens.next(promotion, SpecialPromotionActivity.class);
        assertEquals(link, shadowOf(next.webView).getLastLoadedUrl());
    }

    /** No favourites: the empty state goes to the venue list; a favourite listed opens that venue. */
    @Test
    public void aFavouriteVenueListedOpensThatVenue() {
        venue.handleUri(Uri.parse("iorder://user/favourites"), null, null);
        Screens.waitFor(() -> Screens.texts(venue).contains("You have no favourites yet."));
        venue.findViewById(R.id.btn_findVenues).performClick();
        Screens.next(venue, VenueListActivity.class);
        // The favourite is written straight to the database, and the list screen opened next is
        // expected to read it from there.
        AppDataManager.getInstance().getDaoSession().getFavouriteDao().insert(new Favourite(new Date(), 102));
        venue.handleUri(Uri.parse("iorder://menu/favourites"), null, null);
        FavouriteListActivity favourites = Screens.next(venue, FavouriteListActivity.class);
        assertTrue(Screens.texts(favourites).contains("Copper Kettle"));
        shadowOf((ListView) favourites.findViewById(R.id.lstFavouriteVenues)).performItemClick(0);
        Screens.next(favourites, VenueActivity.class);
        // Tapping the listed favourite must make Copper Kettle's venue, 102, the selected one.
        assertEquals(102, AppDataManager.getInstance().getSelectedVenueId());
    }

    /** About this app opens the served terms, which the device accepts on their page, and the licences. */
    @Test
    public void theTermsShow() throws Exception {
        venue.handleUri(Uri.parse("iorder://menu/aboutThisApp"), null, null);
        // The terms button exists only once the about page has been laid out, so the test polls
        // for it.
        Screens.waitFor(() -> venue.findViewById(R.id.btn_terms) != null);
        venue.findViewById(R.id.btn_terms).performClick();
        TermsActivity terms = Screens.next(venue, TermsActivity.class);
        // open replays what the terms web view posted to the server and returns the page it
        // answers.
        String page = SignupPage.open(terms.termsWebView);
        assertTrue(page, page.contains("Orders are prepared once payment is taken.") && page.contains("Accept"));
        String deviceId = AppDataManager.getInstance().getUserProfile().getDeviceId();
        // The path is resolved against the posted page's URL; the form carries this device's id
        // and terms version 3.
        page = SignupPage.submit(terms.termsWebView, "/venues/terms/accept", "deviceId=" + deviceId + "&version=3");
        assertTrue(page, page.contains("You accepted these terms (version 3)"));
        venue.findViewById(R.id.btn_licences).performClick();
        LicenseActivity licences = Screens.next(venue, LicenseActivity.class);
        assertTrue(Screens.texts(licences).contains("Licences"));
    }
}
