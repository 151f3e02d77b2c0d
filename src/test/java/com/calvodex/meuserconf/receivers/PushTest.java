/*
 * Checks what a GCM push does in the app. The first test follows the broadcast to GcmIntentService
 * and checks the notification it posts and the screen that notification opens. The second test
 * opens MainActivityME, AgendaActivity and NotificationActivity one at a time and checks that a
 * push received while each one is open fills the notification table with three rows.
 */
package com.calvodex.meuserconf.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calvodex.meuserconf.AppTest;
import com.calvodex.meuserconf.ServerSupport;
import com.calvodex.meuserconf.activities.AgendaActivity;
import com.calvodex.meuserconf.activities.MainActivityME;
import com.calvodex.meuserconf.activities.NotificationActivity;
import com.calvodex.meuserconf.data.DatabaseHelper;
import com.calvodex.meuserconf.services.GcmIntentService;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aGcmMessageIsPostedAsANotificationThatOpensTheNotificationList() throws Exception {
        // The broadcast is delivered only once the main looper is idled; the receiver must then
        // have started GcmIntentService.
        app.sendBroadcast(push());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and start id 1. The notification is posted off this
        // thread, so the test waits for it.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ServerSupport.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        // The content text is the push's "message" extra.
        assertEquals("London registration is open", shadowOf(posted).getContentText());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void openScreensSyncTheServersNotificationsOnThePush() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is kept here so the network can be switched back on after each screen's
        // setup.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        RuntimeExceptionDao<com.calvodex.meuserconf.models.Notification, Integer> notifications =
                OpenHelperManager.getHelper(app, DatabaseHelper.class).getNotificationDao();
        Intent agenda = new Intent(app, AgendaActivity.class).putExtra("eventID", "2003");
        ActivityController<?>[] screens = {Robolectric.buildActivity(MainActivityME.class),
                Robolectric.buildActivity(AgendaActivity.class, agenda), Robolectric.buildActivity(NotificationActivity.class)};

        for (ActivityController<?> screen : screens) {
            // offline at the start, so only the push makes the screen sync
            shadowOf(connectivity).setActiveNetworkInfo(null);
            screen.setup();
            shadowOf(connectivity).setActiveNetworkInfo(online);
            // The table is still empty because setup ran while offline.
            assertEquals(0, notifications.countOf());

            app.sendBroadcast(push());
            ServerSupport.waitFor(() -> notifications.countOf() == 3);
            screen.pause().stop().destroy();
            // Emptying the table keeps the zero check above true for the next screen.
            notifications.delete(notifications.queryForAll());
        }
    }

    /**
     * There is no "message_type" extra, so GoogleCloudMessaging.getMessageType reports it as a
     * plain "gcm" message. The category is the app's own package name.
     */
    private Intent push() {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "London registration is open");
    }
}
