/*
 * Turns incoming GCM intents into a notification that opens NotificationActivity. onHandleIntent
 * checks the message type. Send errors and deleted-message notices post the dumped extras, while
 * regular messages post the "message" extra. After the type checks it calls completeWakefulIntent
 * so the receiver's wake lock is released. Every post uses notification id 1, replacing whatever
 * was shown under that id.
 */
package com.calvodex.meuserconf.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.activities.NotificationActivity;
import com.calvodex.meuserconf.receivers.GcmBroadcastReceiver;

public class GcmIntentService extends IntentService {
	private NotificationManager mNotificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// Classifies the intent as a send error, deleted notice or regular message; any other type
		// posts nothing.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type and ignore any
			 * other message types.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// This loop represents the service doing some work.
				for (int i = 0; i < 5; i++) {
					Log.i("Push", "Working... " + (i + 1) + "/5 @ "
							+ SystemClock.elapsedRealtime());
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.i("Push", "Completed work @ " + SystemClock.elapsedRealtime());
				// Post notification of received message.
				sendNotification(extras.getString("message"));
				Log.d("Push","Gor Message: " + extras.getString("message"));
				Log.i("Push", "Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Builds a back stack from NotificationActivity's declared parent. Request code 0 with
		// FLAG_UPDATE_CURRENT reuses one PendingIntent for every message.
		PendingIntent contentIntent = TaskStackBuilder.create(this)
				.addNextIntentWithParentStack(new Intent(this, NotificationActivity.class))
				.getPendingIntent(0,
						PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)).setCategory(NotificationCompat.CATEGORY_EVENT)
				.setContentTitle("UserConf")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg).setAutoCancel(true);

		builder.setContentIntent(contentIntent);
		// The fixed id 1 means each new message replaces the previous notification, including an
		// agenda reminder from PersonalAgendaService.
		mNotificationManager.notify(1, builder.build());
	}
}
