/*
 * Lists the stored notifications and keeps them in step with the server. onCreate shows the stored
 * records at once; a fetch, started when online at creation, from the refresh menu item or on a
 * local "notification" broadcast while resumed, upserts records by ID, deletes those that
 * getOldNotifications returns and reloads the list. A loading view covers each fetch until a
 * callback hides it. Tapping a row marks it read, saves it and opens NotificationSubjectActivity
 * with the message, subject, HTML flag and a color as extras.
 */
package com.calvodex.meuserconf.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.adapters.NotificationListAdapter;
import com.calvodex.meuserconf.data.DatabaseHelper;
import com.calvodex.meuserconf.models.Notification;
import com.calvodex.meuserconf.utils.MeUserConfRestClient;
import com.calvodex.meuserconf.widget.MeUserConfTextView;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView notificationListView;
    private View notificationLoadingView;

    /**
     * Replaced on each non-empty load; onItemClick reads the tapped record from it by position.
     */
    private NotificationListAdapter notificationListAdapter;

    private DatabaseHelper helper = null;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);

        setActionBar();

        // Phones are held in portrait; isTablet below decides which screens count as tablets.
        if (!isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        notificationLoadingView = findViewById(R.id.notificationLoadingView);

        notificationListView = (ListView)findViewById(R.id.notificationListView);
        notificationListView.setOnItemClickListener(this);

        // The stored list is shown right away by the next call; the fetch reloads it once its
        // response has been saved.
        if (isOnline()) {
            getNotifications();
        }
        loadNotifications();
    }

    /**
     * Tints the back arrow white when the drawable loads, colors the bar with the primary color
     * and replaces the title with a custom view reading "Notification".
     */
    private void setActionBar() {
        Drawable upArrow =  getResources().getDrawable(R.drawable.ic_arrow_back_white_24px);
        if (upArrow != null) {
            upArrow.setColorFilter(getResources().getColor(R.color.ic_white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primary)));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        View customTitleView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar, null);
        MeUserConfTextView titleTV = (MeUserConfTextView)customTitleView.findViewById(R.id.title);
        titleTV.setText("Notification");
        getSupportActionBar().setCustomView(customTitleView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The "notification" flag in AppState is true only between onStart and onStop.
        SharedPreferences prefs = getSharedPreferences("AppState", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notification", true);
        editor.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences prefs = getSharedPreferences("AppState", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notification", false);
        editor.commit();
    }

    @SuppressLint("NewApi")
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh does not return here, so it falls through to super and returns its result; home
        // returns true after running the back logic.
        if (id == R.id.action_refresh) {
            if (isOnline()) {
                getNotifications();
            } else {
                Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        } else if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish() runs first so the overridden finish applies the slide-back transition.
        finish();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        overridePendingTransition(R.anim.slide_in_left_back, R.anim.slide_out_right_back);
        super.finish();
    }

    private void loadNotifications() {
        List<Notification> notificationList = getAllNotifications();
        // An empty result hides the list and shows the empty text; the previous adapter is not
        // replaced in that case.
        if(notificationList.size() > 0){
            notificationListAdapter = new NotificationListAdapter(this, R.layout.notification_list_row, notificationList);
            notificationListView.setAdapter(notificationListAdapter);
            notificationListView.setVisibility(View.VISIBLE);
            findViewById(R.id.emptyNotificationTV).setVisibility(View.GONE);
        } else {
            notificationListView.setVisibility(View.GONE);
            findViewById(R.id.emptyNotificationTV).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loader stays visible until a success or failure callback hides it.
     */
    public void getNotifications() {
        notificationLoadingView.setVisibility(View.VISIBLE);

        MeUserConfRestClient.getNotifications(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Hidden before parsing, so a JSON error in the body still removes the loader.
                notificationLoadingView.setVisibility(View.GONE);

                try {
                    // Same upsert as the main screen: an existing record for the ID keeps its read
                    // state, a new one starts unread, and each gets the received subject, message,
                    // received time, a non-HTML flag and a fresh lastUpdated before it is saved.
                    JSONArray notificationsJson = response.getJSONArray("Notify_Users");

                    Notification currentNotification = null;
                    // Captured before the loop; every record saved below is stamped no earlier
                    // than this, and the instant goes to removeOldNotifications.
                    Date lastUpdated = new Date();

                    for (int i = 0; i < notificationsJson.length(); i++) {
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

                        // Locale.ENGLISH lets English month names parse on any device; if
                        // Added_Time does not match the pattern, receivedTime stays the current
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
                    // Reloads only after the stale deletes, so removed records also leave the
                    // list.
                    loadNotifications();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Covers failures whose body arrives as plain text rather than JSON.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                notificationLoadingView.setVisibility(View.GONE);
            }

            // Hides the loader on a timeout, a lost connection or a JSON error body.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                notificationLoadingView.setVisibility(View.GONE);
            }
        }, false);
    }

    private void removeOldNotifications(Date lastUpdated) {
        List<Notification> oldNotificationList = getOldNotifications(lastUpdated);
        for (Notification oldNotification : oldNotificationList) {
            oldNotification.delete(getHelper());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Notification notification = notificationListAdapter.getItem(position);

        Intent intent = new Intent(NotificationActivity.this, NotificationSubjectActivity.class);

        // Saved and the list reloaded before leaving, so the row already shows as read when this
        // screen returns.
        notification.setRead(true);
        notification.save(getHelper());
        loadNotifications();

        intent.putExtra("notificationMessage", notification.getMessage());
        intent.putExtra("notificationSubject", notification.getSubject());
        intent.putExtra("isHtml", notification.isHTML());
        // Sent as a resolved color int, not as a resource ID.
        intent.putExtra("primaryColor", getResources().getColor(R.color.primary_dark));

        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getNotifications();
        }
    };

    @Override
    public boolean isTablet() {
        // Large and extra-large screens both count as tablets.
        boolean xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        // Example: size bits equal to LARGE make large true and the method return true; NORMAL or
        // SMALL return false.
        boolean large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
}
