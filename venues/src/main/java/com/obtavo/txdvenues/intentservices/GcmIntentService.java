package com.obtavo.txdvenues.intentservices;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.StartActivity;

import unnamed.GcmBroadcastReceiver;

public class GcmIntentService extends IntentService {

	private NotificationManager notificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Extras are read before the wake lock is released at the end of this method. Every path,
		// including empty extras and other message types, must reach that release.
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        Log.d("GCM Demo", "onHandleIntent");

		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; any other message types
			 * are ignored.
			 */
			Log.i("GCM Demo", "Received: " + extras.toString());

			// Only data messages are shown. Send errors and deleted-message notices fall through
			// to the wake lock release.
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // A RuntimeException while building or posting the notification is caught here, so
                // the wake lock release below still runs.
                try {
                    String msg =intent.getExtras().getString("message");

                    // A data message without a "message" extra posts nothing.
                    if (msg != null) {
                        showNotification(msg);
                    }
                }
                catch (RuntimeException e) {
                    e.printStackTrace();
                }
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void showNotification(String msg) {
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping the notification opens StartActivity. Request code 0 and flags 0 mean one shared
		// PendingIntent for every message.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, StartActivity.class), 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_notification_icon)
				.setContentTitle(getResources().getString(R.string.settings_app_appname))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setContentIntent(contentIntent);
		Notification notification = mBuilder.build();
		// The fixed id 1 means each new message replaces the notification already shown, so only
		// the latest is visible.
		notificationManager.notify(1, notification);
	}
}
