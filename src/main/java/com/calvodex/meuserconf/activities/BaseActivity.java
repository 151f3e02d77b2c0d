/*
 * Common base for the app's screens. It opens a shared ORMLite database helper on first use, loads
 * the event list on create, and offers query helpers for events, agendas, speakers and
 * notifications. The query helpers catch errors, print them and return what was built so far,
 * usually an empty list or a new default object. onCreate registers a receiver for the data-loader
 * broadcast, which either asks the user to update or, when loading ends, closes the screen and
 * brings CategoryActivity forward. onDestroy unregisters that receiver and releases the helper,
 * pairing with what onCreate and getHelper set up.
 */
package com.calvodex.meuserconf.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.calvodex.meuserconf.MeUserConfApplication;
import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.data.DatabaseHelper;
import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.models.Notification;
import com.calvodex.meuserconf.models.Speaker;
import com.calvodex.meuserconf.widget.MEDialogBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base Class For Activity,
 * Load all event list here
 */

public class BaseActivity extends AppCompatActivity {
    //holds all event
    protected List<Event> eventList;

    /**
     * The application object, cast from the application context.
     */
    protected MeUserConfApplication meUserConfApp;
    /**
     * Obtained on first use by getHelper and released in onDestroy; OpenHelperManager counts each
     * activity that holds the shared helper.
     */
    private DatabaseHelper helper = null;
    /**
     * Registered once in onCreate and unregistered in onDestroy, so screens in the back stack also
     * close when the data refresh ends.
     */
    BroadcastReceiver dataLoaderServiceReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meUserConfApp = (MeUserConfApplication) getApplicationContext();
        // getAllEvents goes through getHelper, so the database helper is opened here, before
        // subclasses run their own queries.
        eventList = getAllEvents();

        dataLoaderServiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null && intent.getExtras() != null){
                    // show_dialog is checked first, so an intent that carries both flags only
                    // shows the update dialog.
                    if(intent.getExtras().getBoolean("show_dialog")){
                        showUpdateDialog();
                    }else if(intent.getExtras().getBoolean("service_ended")){
                        // The screen closes itself, then CategoryActivity is started with NEW_TASK
                        // and REORDER_TO_FRONT, so an existing instance is brought to the front
                        // rather than a second one created.
                        finish();
                        Intent i = new Intent(BaseActivity.this,CategoryActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                    }
                }
            }
        };
        registerReceiver(dataLoaderServiceReceiver,new IntentFilter("com.calvodex.meuserconf.dataLoaderService.service.broadcast"));
        Log.d("MEUserConf","BaseActivity on create");
    }

    /**
     * The first call obtains the helper from OpenHelperManager; later calls reuse it until
     * onDestroy clears it.
     */
    public DatabaseHelper getHelper() {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return helper;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(dataLoaderServiceReceiver);
        if (helper != null) {
            // Releases the one helper that getHelper obtained; clearing the field keeps it from
            // being released twice.
            OpenHelperManager.releaseHelper();
            helper = null;
        }

    }

    public boolean isTablet() {
        // Both large and extra-large screens count as tablets.
        boolean xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as online; with no active network the
        // result is false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    protected int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, which becomes 5.
        return (int) (dp * (displayMetrics.density) + 0.5);
    }

    /**
     * To get all event list
     */
    public List<Event> getAllEvents(){

        List<Event> eventList = new ArrayList<>();
        try {
            // Events that are not over come first (isOver ascending), and each group is ordered by
            // start date.
            eventList =  getHelper().getEventDao().queryBuilder().orderBy("isOver",true).orderBy("startDate",true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return eventList;
    }

    /**
     * To get all agenda list
     */
    public List<Agenda> getAllAgendas(String eventName){

        List<Agenda> agendaList = new ArrayList<>();
        try {
            agendaList =  getHelper().getAgendaDao().queryBuilder().orderBy("startTime",true).orderBy("track",true).where().eq("event",eventName).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return agendaList;
    }

    /**
     * To get all Preference agenda list
     */
    public List<Agenda> getPrefAgendas(String eventName, ArrayList<String> prefArrayList) {
        List<Agenda> agendaList = new ArrayList<>();
        try {
            // The WHERE reads event = name AND (id = p1 OR ... OR pn): or(n) folds the last n id
            // clauses into one, then and(2) joins that with the event clause. Example: with prefs
            // "a" and "b" it becomes event = name AND (id = "a" OR id = "b").
            QueryBuilder qb = getHelper().getAgendaDao().queryBuilder().orderBy("startTime", true).orderBy("track", true);
            Where where = qb.where();
            where.eq("event",eventName);
            for(int i=0; i<prefArrayList.size(); i++)
                where.eq("id", prefArrayList.get(i));
            where.or(prefArrayList.size());
            where.and(2);
            agendaList = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return agendaList;
    }

    /**
     * To get a Agenda
     */
    public Agenda getAgenda(String id){
        Agenda agenda = new Agenda();
        try {
            // Takes the first match; when none is found the failing get(0) is caught and a new
            // empty Agenda is returned instead of null.
            agenda = getHelper().getAgendaDao().queryBuilder().orderBy("startTime",true).where().eq("id",id).query().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return agenda;
    }

    public Event getEvent(String id){
        Event event = new Event();
        try {
            // As in getAgenda, a missing row yields a new empty Event rather than null.
            event = getHelper().getEventDao().queryBuilder().where().eq("id",id).query().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return event;
    }

    public List<Speaker> loadSpeakerList(String[] speakerIds) {
        List<Speaker> speakers = new ArrayList<>();
        try {
            for(String speakerId : speakerIds){
                if(speakerId != null){
                    // Each ID is queried on its own, so results follow the order of speakerIds;
                    // the name ordering only applies among one ID's matches. Null IDs are skipped.
                    speakers.addAll(helper.getSpeakerDao().queryBuilder().orderBy("name",true).where().eq("id",speakerId).query());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return speakers;
    }

    protected int getUnReadNotificationsCount() {
        List<Notification> unreadNotificationList = new ArrayList<>();
        try {
            // Counts by loading every unread row; a failed query gives 0.
            unreadNotificationList = getHelper().getNotificationDao().queryForEq("read",false);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return unreadNotificationList.size();
    }
    protected List<Notification> getNotificationForRid(String rid) {
        List<Notification> notifyList = new ArrayList<>();
        try {
            // Newest first by received date.
            notifyList = getHelper().getNotificationDao().queryBuilder().orderBy("receivedDate",false).where().eq("notificationId",rid).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notifyList;
    }

    protected List<Notification> getAllNotifications() {
        List<Notification> notificationList = new ArrayList<>();
        try {
            notificationList = getHelper().getNotificationDao().queryBuilder().orderBy("receivedDate",false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notificationList;
    }

    protected List<Notification> getOldNotifications(Date updated) {
        List<Notification> notificationList = new ArrayList<>();
        try {
            QueryBuilder<Notification,Integer> queryBuilder = getHelper().getNotificationDao().queryBuilder();
            // The comparison is strict, so rows whose lastUpdated equals updated are not returned.
            queryBuilder.where().lt("lastUpdated", updated);
            notificationList = getHelper().getNotificationDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notificationList;
    }


    public String getDateInFormat(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }


    public boolean isEventOver(Event event) {
        Date startDate = null, endDate = null;
        // Both dates are formatted to month-day-year and parsed back, which drops the time of day.
        // An event ending today is therefore not over until the next day, because equal dates are
        // not "before".
        final SimpleDateFormat sdfDate = new SimpleDateFormat("MMM-dd-yyyy");

        try {
            startDate = sdfDate.parse(sdfDate.format(new Date()));
            endDate = sdfDate.parse(sdfDate.format(event.getEndDate()));

        }catch (Exception e){
            Log.d("","" + e);
        }

        return endDate.before(startDate);
    }

    public void showUpdateDialog(){
        // The dialog cannot be cancelled and has only a positive button. Choosing it broadcasts
        // start_process on the data-loader client action and opens ProgressDialogActivity.
        new MEDialogBuilder(this).setMessage(R.string.dialog_message_update).setCancelable(false).setPositiveButton(R.string.dialog_message_update_yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("com.calvodex.meuserconf.dataLoaderService.client.broadcast");
                    intent.putExtra("start_process",true);
                    sendBroadcast(intent);

                    startActivity(new Intent(BaseActivity.this,ProgressDialogActivity.class));
            }
        }).create().show();
    }

}
