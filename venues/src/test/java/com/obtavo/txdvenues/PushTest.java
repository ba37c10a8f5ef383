/*
 * Tests push handling under Robolectric against a stub server that each test starts and stops
 * through Screens. The first test triggers the instance-ID service's token refresh. It then posts
 * the same token to registerPN itself and expects the server to report it as already known, with
 * one device in total, so the refresh must have registered it first. The second test sends the
 * receive broadcast and idles the main looper so the receiver runs. It then handles the service
 * intent the receiver started, and checks the resulting notification.
 */
package com.obtavo.txdvenues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixvonor.services.TXDFirebaseInstanceIDService;
import com.obtavo.txdvenues.intentservices.GcmIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Push: a token refresh registers the device with the venues API; a delivered message shows the app's notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // startServer also points the app's API client at this server, so it must run before
        // anything in the test calls the API.
        server = Screens.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Besides stopping the server, this clears the default EventBus so the application created
        // for the next test can install it again.
        Screens.stop(server);
    }

    @Test
    public void aTokenRefreshRegistersTheDevice() throws Exception {
        Robolectric.buildService(TXDFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The server already knows the token: registering it again is not new.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/venues/registerPN").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The token is read from FirebaseInstanceId, the same source the service's refresh
            // uses, so this repeats the registration the refresh made.
            out.write(("{\"device\":{\"token\":\"" + FirebaseInstanceId.getInstance().getToken() + "\"}}").getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws on an error status here, so a rejected registration fails the
        // test before the asserts.
        JsonNode answer = StubServer.JSON.readTree(c.getInputStream());
        assertFalse(answer.path("new").asBoolean());
        // Exactly one device: the second registration of the same token must not add another.
        assertEquals(1, answer.path("devices").asInt());
    }

    @Test
    public void aDeliveredPushShowsItsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // Delivered as GCM does: an ordered broadcast to the app's receiver.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("message", "Quiz night starts at 8pm"), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The receiver is expected to start a service with the message; if it started none, this
        // is null and the next line fails.
        Intent delivered = shadowOf(app).getNextStartedService();
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, delivered).create().get();
        // create() only runs onCreate, so the intent is handled by calling the protected
        // onHandleIntent directly, on this thread.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, delivered));
        // The notification is looked up by id 1, the id the service is expected to post under.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Quiz night starts at 8pm", shadowOf(notification).getContentText().toString());
        // Tapping the notification must open StartActivity, read from the intent saved in its
        // PendingIntent.
        assertEquals(StartActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
