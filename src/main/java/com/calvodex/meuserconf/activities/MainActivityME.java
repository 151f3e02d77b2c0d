/*
 * Serves as the start screen: it shows the stored events in a paged carousel with a dot indicator,
 * adds a bottom bar that opens or offers to install a companion app, and starts background work.
 * onCreate fixes the order: start the data loader service when online, inflate the layout, find
 * the pager views that loadEventList needs, then fetch notifications, migrate preference flags and
 * scan the events for one covering today, ending with a remote version check. Fetched
 * notifications are upserted by record ID, and while the screen is resumed a local broadcast with
 * action "notification" fetches them again. The "main" flag in the AppState preferences is true
 * between onStart and onStop.
 */
package com.calvodex.meuserconf.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.adapters.EventPagerAdapter;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.models.Notification;
import com.calvodex.meuserconf.services.DataLoaderService;
import com.calvodex.meuserconf.utils.MeUserConfRestClient;
import com.calvodex.meuserconf.widget.CirclePageIndicator;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityME extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

    CirclePageIndicator indicator;
    ViewPager pager;
    LinearLayout viewPagerLayout;

    RelativeLayout pitStopLayout;

    /**
     * Bounds of the event found to cover today, in epoch milliseconds: its start date and the last
     * millisecond of its end day. They are set only when such an event is found and otherwise stay
     * 0.
     */
    private long startTimeStamp, endTimeStamp;

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkVersion();

        setContentView(R.layout.activity_main_me);

        getSupportActionBar().hide();
        
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainLayout);
        // Inflated with a null parent, so its size comes from the params built below: full width,
        // 50 dp tall, pinned to the bottom of mainLayout. The top margin of 10 is in raw pixels,
        // not dp.
        pitStopLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.me_pitsotp_fab, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 10, 0, 0);
        layout.addView(pitStopLayout, params);
        pitStopLayout.setOnClickListener(this);
        // Each direct child gets the same listener, so a tap on a child runs the same action;
        // onClick accepts the bar or any view whose parent is the bar. Deeper descendants are not
        // wired.
        for (int i=0; i<pitStopLayout.getChildCount(); i++) {
            pitStopLayout.getChildAt(i).setOnClickListener(this);
        }

        viewPagerLayout = (LinearLayout)findViewById(R.id.eventViewPagerLayout);
        pager = (ViewPager)findViewById(R.id.pager);
        indicator = (CirclePageIndicator)findViewById(R.id.indicator);

        loadEventList();

        if (isOnline()) {
            getNotifications();
        }

        // Two one-time migrations and a first-run default share this preference file. Each
        // migration writes only when isDataFromAssets is stored as false: it then resets the
        // source to assets with dataVersion 1 and clears its own flag. When the flag is true or
        // absent, nothing is written and that migration stays pending.
        SharedPreferences preferences = getSharedPreferences("MeUserConf", MODE_PRIVATE);
        if (preferences.getBoolean("isMigrationV1_4", true)) {
            if (!preferences.getBoolean("isDataFromAssets", true)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isDataFromAssets", true);
                editor.putInt("dataVersion", 1);
                editor.putBoolean("isMigrationV1_4", false);
                editor.commit();
            }
        }

        if (preferences.getBoolean("isMigrationV1_4_5", true)) {
            if (!preferences.getBoolean("isDataFromAssets", true)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isDataFromAssets", true);
                editor.putInt("dataVersion", 1);
                editor.putBoolean("isMigrationV1_4_5", false);
                editor.commit();
            }
        }

        // A dataVersion of -1 means the key was never stored, e.g. on first install, so it is
        // seeded to 1 with data taken from assets.
        if (preferences.getInt("dataVersion", -1) == -1) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isDataFromAssets", true);
            editor.putInt("dataVersion", 1);
            editor.commit();
        }

        // Finds the first event whose date range includes today. isItEventDay is set true only
        // just before the break that ends this search, so each event starts its scan with it
        // false; if no event matches, eventName stays empty.
        int eventSize = eventList.size();
        for (int i=0; i<eventSize; i++) {
            Event event = eventList.get(i);
            Date startDate = event.getStartDate(), endDate = event.getEndDate();
            Calendar cal = Calendar.getInstance();
            // Steps one calendar day at a time from the start date through the end date inclusive,
            // comparing formatted day strings so the time of day is ignored. Example: an event on
            // days 3 to 5 with today on day 4 compares day 3 (no match), advances to day 4,
            // matches and breaks. If the start is after the end, the loop never runs.
            while(!startDate.after(endDate))
            {
                SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd-yyyy");
                if (formatter.format(startDate).equals(formatter.format(new Date()))) { // Compare if today is a part of event.
                    isItEventDay = true;
                    break;
                } else {
                    cal.setTime(startDate);
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    // startDate is reassigned to a new Date from the Calendar, so the stepping
                    // never changes the event's own start date object.
                    startDate = cal.getTime();
                    isItEventDay = false;
                }
            }

            if (isItEventDay) {

                startTimeStamp = event.getStartDate().getTime();
                // The end bound is the end date plus one day, minus 1 ms: with an end date at
                // midnight this gives 23:59:59.999 of the last event day.
                cal.setTime(event.getEndDate());
                cal.add(Calendar.DAY_OF_YEAR, 1);
                endTimeStamp = cal.getTimeInMillis() - 1;

                eventName = event.getName();

                break;
            }
        }

        checkForAppUpdate();
    }

    private void checkVersion() {
        if (isOnline()) {
            Intent intent = new Intent(MainActivityME.this, DataLoaderService.class);
            startService(intent);
        }
    }

    /**
     * Marks each event in eventList as over or not with isEventOver and saves it, then reloads all
     * events through getAllEvents so the pager shows the stored rows. The page index is read
     * before the new adapter is set and restored after it, so a reload keeps the same page; on the
     * first call the pager has no adapter and the index is 0.
     */
    private void loadEventList() {

        int currentItem = pager.getCurrentItem();

        for(int i = 0 ; i < eventList.size() ; i++){
            eventList.get(i).setIsOver(isEventOver(eventList.get(i)));
            eventList.get(i).save(getHelper());
        }

        List<Event> eventListDB = getAllEvents();

        EventPagerAdapter adapter = new EventPagerAdapter(MainActivityME.this, R.layout.event_list_row_me,
                eventListDB);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentItem);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(this);
    }

    /**
     * When online, fetches the version report and shows the update dialog only when the first
     * entry's App_Version, parsed as an integer, is higher than the installed version code.
     * Example: installed 12 and fetched "13" prompts; fetched "12" does not. An empty array or a
     * JSON error shows nothing.
     */
    private void checkForAppUpdate() {

        if (isOnline()) {
            MeUserConfRestClient.get("https://creator.zoho.com/api/json/appversions/view/App_Version_Report?scope=creatorapi&authtoken=YOUR_AUTH_TOKEN&zc_ownername=exampleowner&raw=true&criteria=(App_name=%22MeUserConf%22)", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    try {
                        JSONArray versionCodeArray = response.getJSONArray("App_Version");

                        if (versionCodeArray.length() >0) {
                            int versionCode = getVersionCode();
                            int fetchedVersionCode = Integer.parseInt(versionCodeArray.getJSONObject(0).getString("App_Version"));

                            if (versionCode < fetchedVersionCode) {
                                new AlertDialog.Builder(MainActivityME.this)
                                        .setTitle("Update Available")
                                        .setMessage("An update of the MeUserConf app is now available at Google Play Store. Would you like to update?")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                                try {
                                                    // Tries the store app's market scheme first; if no
                                                    // activity handles it, the catch opens the same
                                                    // listing over the web.
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                                                } catch (ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                                                }
                                            }
                                        })
                                        .setNegativeButton("Not now", null)
                                        .show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, false);
        }

    }

    /**
     * Reads the installed version code of this package; if the lookup fails it returns 0, so any
     * positive fetched code would bring up the update dialog.
     */
    private int getVersionCode() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    /**
     * Upserts each server notification by its ID: the first stored match is reused and keeps its
     * read state, while an unknown ID becomes a new unread record. Every record gets the received
     * subject and message, is marked non-HTML, gets a fresh lastUpdated stamp and is saved. No
     * view on this screen is refreshed afterwards.
     */
    public void getNotifications() {

        MeUserConfRestClient.getNotifications(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    JSONArray notificationsJson = response.getJSONArray("Notify_Users");

                    Notification currentNotification = null;
                    // Taken before the loop, so every record saved below carries a lastUpdated no
                    // earlier than this instant; it is then handed to removeOldNotifications.
                    Date lastUpdated = new Date();

                    for (int i=0; i<notificationsJson.length(); i++) {
                        JSONObject notificationJson = notificationsJson.getJSONObject(i);

                        // If entry with record ID exists
                        String notificationId = notificationJson.getString("ID");
                        List<Notification> notificationList = getNotificationForRid(notificationId);
                        if (notificationList.size() > 0) {
                            currentNotification = notificationList.get(0);
                        } else {
                            currentNotification = new Notification();
                            currentNotification.setRead(false);
                        }

                        currentNotification.setNotificationId(notificationId);
                        currentNotification.setSubject(notificationJson.getString("Subject_field"));
                        currentNotification.setMessage(notificationJson.getString("Message"));
                        currentNotification.setHTML(false);

                        // Locale.ENGLISH keeps month abbreviations parsable whatever the device
                        // language; if Added_Time fails to parse, receivedTime keeps the current
                        // time.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                        Date receivedTime = new Date();
                        try {
                            receivedTime = sdf.parse(notificationJson.getString("Added_Time"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        currentNotification.setReceivedDate(receivedTime);
                        currentNotification.setLastUpdated(new Date());

                        currentNotification.save(getHelper());
                    }

                    removeOldNotifications(lastUpdated);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false);
    }

    private void removeOldNotifications(Date lastUpdated) {
        List<Notification> oldNotificationList = getOldNotifications(lastUpdated);
        for (Notification oldNotification : oldNotificationList) {
            oldNotification.delete(getHelper());
        }
    }


    /**
     * The three page callbacks are empty: loadEventList registers this activity with the
     * indicator, but nothing here reacts to page changes.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    private boolean isItEventDay = false;
    private String eventName = "";

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v == pitStopLayout || v.getParent() == pitStopLayout) {
            try {
                // getLaunchIntentForPackage gives null when the package is not installed; the user
                // is then offered its store page, but only when online, otherwise a toast is
                // shown.
                Intent pitStopIntent = getPackageManager().getLaunchIntentForPackage("com.zoho.mepitstop");
                if (pitStopIntent != null) {
                    pitStopIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(pitStopIntent);
                } else {
                    if (isOnline()) {
                        new AlertDialog.Builder(this)
                                .setTitle("App Install")
                                .setMessage("Open Play Store to install app?")
                                .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Runs after onClick's try has returned, so it catches a missing store app itself.
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zoho.mepitstop")).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                                        } catch (ActivityNotFoundException e) {
                                            Log.d("Me UserConf", "ME PitStop: " + e);
                                        }
                                    }
                                })
                                .setNegativeButton("Dismiss", null)
                                .show();
                    } else {
                        Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Any exception from the lookup or the launch is logged and swallowed, so the tap
                // then does nothing visible.
                Log.d("Me UserConf", "ME PitStop: " + e);
            }
        }
    }

    /**
     * Fetches notifications again on each local broadcast with action "notification"; it is
     * registered only between onResume and onPause.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getNotifications();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the "main" flag in the AppState preferences while the screen is started; onStop
        // clears it again.
        SharedPreferences prefs = getSharedPreferences("AppState", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Log.d("MainActivity onStart", "active = true");
        editor.putBoolean("main", true);
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("notification"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences prefs = getSharedPreferences("AppState", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Log.d("MainActivity onDestroy", "active = false");
        editor.putBoolean("main", false);
        editor.apply();
    }

}
