package com.obtavo.txdvenues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.Signature;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import unnamed.AppDataManager;
import unnamed.OrdersFragment;
import unnamed.UserProfile;

/** Sign up and sign in from a venue's links, against the stub server's accounts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignupPage.class)
public class AccountFlowTest {
    private StubServer server;
    private VenueActivity venue;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // An installed app is signed; SignupActivity reads the signatures.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.obtavo.txdvenues").signatures = new Signature[] { new Signature("00") };
        // Loads the stub server's venues near a fixed point, so that venue 101 is present to
        // select on the next line.
        AppDataManager.getInstance().getDataLoader().findNearbyVenues(new LatLng(53.48, -2.25), 5, 1);
        AppDataManager.getInstance().setSelectedVenueId(101);
        AppDataManager.getInstance().getUserProfile().setFavouritePromptShown(true);
        // The test starts on the VenueActivity that the launch screen opens next.
        venue = Screens.next(Screens.launch(), VenueActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        Screens.stop(server);
    }

    /** Follows a link of the venue that needs a signed-in user: the sign-up screen opens on the server's page. */
    private SignupActivity signupFrom(String link) throws Exception {
        venue.handleUri(Uri.parse(link), null, null);
        // A link that needs an account starts SignupActivity from the venue screen, and this picks
        // up that started activity.
        SignupActivity signup = Screens.next(venue, SignupActivity.class);
        assertTrue(SignupPage.open(signup).contains("Create an account"));
        return signup;
    }

    private static void signUp(SignupActivity signup) throws Exception {
        assertNull(SignupPage.submit(signup, "/venues/signup/account", "forename=Sam&surname=Lee&email=sam%40example.com&password=secret1"));
        // Dismisses the confirmation dialog shown after the account is made.
        SignupPage.press(DialogInterface.BUTTON_POSITIVE);
    }

    private void logOut() {
        venue.showUserActions();
        // Row 1 of the user-actions list is the one that logs out, as the assertions after each
        // call to this helper show.
        SignupPage.dialog().getListView().performItemClick(null, 1, 1);
    }

    @Test
    public void signUpThenSignInKeepsTheUserAndOpensTheOrders() throws Exception {
        SignupActivity signup = signupFrom("iorder://user/orders");
        signUp(signup);
        // The sign-up screen finishes once the account exists and the confirmation is pressed.
        assertTrue(signup.isFinishing());
        UserProfile user = AppDataManager.getInstance().getUserProfile();
        assertEquals("sam@example.com", user.getEmailAddress());
        // The server names the loyalty card after the forename, so "Sam" gives "Sam's Card".
        assertEquals("Sam's Card", user.getCardName());

        logOut();
        assertFalse(AppDataManager.getInstance().isLoggedIn());
        // Logging out also empties the locally stored user table, not just the logged-in flag.
        assertTrue(AppDataManager.getInstance().getDaoSession().getUserDao().loadAll().isEmpty());

        signup = signupFrom("iorder://user/signup");
        assertNull(SignupPage.submit(signup, "/venues/signup/signin", "email=SAM%40example.com&password=secret1"));
        SignupPage.press(DialogInterface.BUTTON_POSITIVE);
        // The kept user is the server's account, loaded again as the venue resumes.
        AppDataManager.getInstance().getProfileObserver().load(venue, r -> { });
        assertEquals("Sam Lee sam@example.com", user.getFirstName() + " " + user.getLastName() + " " + user.getEmailAddress());
        // Signing in again leaves exactly one stored user row, not a duplicate.
        assertEquals(1, AppDataManager.getInstance().getDaoSession().getUserDao().loadAll().size());

        venue.handleUri(Uri.parse("iorder://user/orders"), null, null);
        // Now that the user is signed in, the orders link opens OrdersFragment directly instead of
        // the sign-up screen.
        assertTrue(venue.currentFragment instanceof OrdersFragment);

        // Sign up with Facebook: the page's link logs in, and the profile posted back to the page makes the account.
        logOut();
        signup = signupFrom("iorder://user/signup");
        SignupPage.follow(signup, SignupPage.open(signup).replaceAll("(?s).*href=\"(iorder://fbSignIn[^\"]*)\".*", "$1"));
        // Opening the page again is the step that, per the comment above, posts the profile back
        // so the account gets made.
        SignupPage.open(signup);
        SignupPage.press(DialogInterface.BUTTON_POSITIVE);
        // The stored email now comes from the Facebook profile the stub server supplies, not from
        // the earlier account.
        assertEquals("jo.carter@example.com", user.getEmailAddress());
    }

    @Test
    public void aUsedEmailOrAWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        signUp(signupFrom("iorder://user/signup"));
        logOut();
        SignupActivity signup = signupFrom("iorder://user/signup");
        String page = SignupPage.submit(signup, "/venues/signup/account", "forename=Alex&surname=Lee&email=sam%40example.com&password=other12");
        // The page text is passed as the failure message, so a mismatch shows what the server
        // actually returned.
        assertTrue(page, page.contains("An account with this email address already exists."));
        page = SignupPage.submit(signup, "/venues/signup/signin", "email=sam%40example.com&password=wrong12");
        assertTrue(page, page.contains("The email address or password is incorrect."));
        assertFalse(AppDataManager.getInstance().isLoggedIn());
        // After both refusals the user stays signed out and the sign-up screen stays open for
        // another try.
        assertFalse(signup.isFinishing());
    }
}
