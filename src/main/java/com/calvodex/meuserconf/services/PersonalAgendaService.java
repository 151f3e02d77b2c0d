/*
 * Posts an agenda reminder notification when an intent carries a non-empty eventID extra. Tapping
 * the notification opens AgendaActivity with all the received extras. The AgendaBroadcastReceiver
 * wake lock is released afterward, whether or not a notification was posted.
 */
package com.calvodex.meuserconf.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.activities.AgendaActivity;
import com.calvodex.meuserconf.receivers.AgendaBroadcastReceiver;

public class PersonalAgendaService extends IntentService {
	private NotificationManager mNotificationManager;

	public PersonalAgendaService() {
		super("PersonalAgendaService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		// The null check comes first, so an intent without extras or without eventID posts
		// nothing.
		if (extras != null && extras.getString("eventID") != null && !extras.getString("eventID").isEmpty()) {
			sendNotification(extras);
			Log.d("AgendaService", "Gor Message: " + extras.getString("eventID"));
			Log.i("AgendaService", "Received: " + extras.toString());
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		AgendaBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Post an agenda reminder notification that opens the agenda screen.
	private void sendNotification(Bundle extras) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The received extras are copied to the activity intent. With request code 0 and
		// FLAG_UPDATE_CURRENT, each reminder overwrites the extras held by the shared
		// PendingIntent.
		PendingIntent contentIntent = TaskStackBuilder.create(this)
				.addNextIntentWithParentStack(new Intent(this, AgendaActivity.class).putExtras(extras))
				.getPendingIntent(0,
						PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)).setCategory(NotificationCompat.CATEGORY_EVENT)
				.setContentTitle("UserConf")
				.setStyle(new NotificationCompat.BigTextStyle().bigText("Agenda about to start"))
				.setContentText("Agenda about to start").setAutoCancel(true);

		builder.setContentIntent(contentIntent);
		// Id 1 is shared with GcmIntentService, so a reminder and a push message replace each
		// other.
		mNotificationManager.notify(1, builder.build());
	}
}
