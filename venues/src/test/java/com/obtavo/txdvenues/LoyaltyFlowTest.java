package com.obtavo.txdvenues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import unnamed.AppDataManager;

/** A signed-in user's loyalty card and balance, from a venue's links, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignupPage.class)
public class LoyaltyFlowTest {
    private StubServer server;
    private VenueActivity venue;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        AppDataManager.getInstance().getDataLoader().findNearbyVenues(new LatLng(53.48, -2.25), 5, 1);
        AppDataManager.getInstance().setSelectedVenueId(101);
        AppDataManager.getInstance().getUserProfile().setFavouritePromptShown(true);
        venue = Screens.next(Screens.launch(), VenueActivity.class);
        SignupPage.signUp(server, "Sam", "Lee", "sam@example.com");
    }

    @After
    public void tearDown() throws Exception {
        Screens.stop(server);
    }

    /** The QR code shown decodes to the card number the server made for the account. */
    @Test
    public void theLoyaltyCardShowsItsQRCode() throws Exception {
        venue.handleUri(Uri.parse("iorder://user/loyaltyCard"), null, null);
        // Waits until the loyalty view shows both the card name and the server's card number.
        Screens.waitFor(() -> Screens.texts(venue).containsAll(java.util.List.of("Sam's Card", "6337000000000001")));
        venue.findViewById(R.id.btn_showLoyaltyCard).performClick();
        LoyaltyQRActivity card = Screens.next(venue, LoyaltyQRActivity.class);
        assertTrue(Screens.texts(card).containsAll(java.util.List.of("Sam's Card", "6337000000000001", "Make Balance Enquiry")));
        // The bitmap is read back from the ImageView's drawable, so the check covers exactly what
        // the screen displays.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.imgLoyaltyQRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies every ARGB pixel row by row, with a stride equal to the bitmap width, into one
        // array.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // RGBLuminanceSource turns the pixels into brightness, HybridBinarizer splits them into
        // black and white, and QRCodeReader throws if no QR code can be read.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("6337000000000001", decoded);
    }

    @Test
    public void checkBalanceShowsThatCardsServedBalance() throws Exception {
        venue.handleUri(Uri.parse("iorder://user/loyaltyBalance"), null, null);
        CheckBalanceActivity balance = Screens.next(venue, CheckBalanceActivity.class);
        // SignupPage.open returns the text of the page loaded into the balance WebView.
        String page = SignupPage.open((WebView) balance.findViewById(R.id.balanceWebView));
        // Passing the page as the message shows its full text if either phrase is missing.
        assertTrue(page, page.contains("Card 6337000000000001") && page.contains("Balance: 100 points (£1.00)"));
    }
}
