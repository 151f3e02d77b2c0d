/*
 * Hosts one event's screen. It reads "eventID" from the intent extras, loads the Event, colors the
 * action bar and the four tabs with the event's primary color, and hands the same extras bundle to
 * every tab fragment. It also keeps a notification icon and unread badge in sync: while resumed, a
 * local "notification" broadcast triggers getNotifications. That call fetches from the server,
 * upserts each record locally, removes records returned by getOldNotifications for the sync start
 * time, and then calls updateBadgeView. Back navigation first steps back in a tab's web view. The
 * personal agenda's result forwards deleted items to the Agenda fragment.
 */
package com.calvodex.meuserconf.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.calvodex.meuserconf.Fragments.AgendaFragment;
import com.calvodex.meuserconf.Fragments.RegisterFragment;
import com.calvodex.meuserconf.Fragments.SessionFragment;
import com.calvodex.meuserconf.Fragments.VenueFragment;
import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.models.Notification;
import com.calvodex.meuserconf.utils.ColorUtils;
import com.calvodex.meuserconf.utils.MeUserConfRestClient;
import com.calvodex.meuserconf.widget.MeUserConfTextView;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaActivity extends BaseActivity implements View.OnClickListener {

    private FragmentTabHost mTabHost;

    Event event;

    private ImageButton notificationBtn, myAgendaButton;

    private MeUserConfTextView badgeView;

    private View actionBarBackground;

    View parent;

    /**
     * Configures the shared ImageLoader singleton. Images are cached on disk and in memory, scaled
     * EXACTLY, and faded in over 300 ms. Memory is capped by a 2 MB frequency-limited cache that
     * keeps only one size per image, and the disk cache is 100 MB. onCreate calls this only when
     * the loader is not yet inited, because the singleton is configured once.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(300)).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .diskCacheSize(100 * 1024 * 1024).build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs inside one try. If any step throws, for example when the intent carries
        // no extras, the remaining steps are skipped and the exception is only printed, leaving
        // the screen partly built.
        try {
            setContentView(R.layout.agenda_layout);
            Bundle intentExtras = getIntent().getExtras();
            // Every later color call passes event.getPrimaryColor() to Color.parseColor, which
            // accepts strings such as "#RRGGBB" and throws on anything it cannot parse.
            event = getEvent(intentExtras.getString("eventID"));
            if (!ImageLoader.getInstance().isInited())
                initImageLoader(getApplicationContext());
            ActionBar actionBar = getSupportActionBar();
            LayoutInflater inflater = LayoutInflater.from(AgendaActivity.this);
            View v = inflater.inflate(R.layout.event_custom_actionbar, null);
            TextView titleView = (TextView) v.findViewById(2131231004);
            titleView.setText(event.getName());
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(event.getPrimaryColor())));
            // The custom view's parent is the support Toolbar. Zeroing its content insets lets the
            // custom view span the full width.
            Toolbar toolbar = (Toolbar) v.getParent();
            toolbar.setContentInsetsAbsolute(0, 0);
            actionBarBackground = v.findViewById(R.id.view);
            actionBarBackground.setBackgroundColor(Color.parseColor(event.getPrimaryColor()));
            notificationBtn = (ImageButton) findViewById(R.id.notificationBtn);
            myAgendaButton = (ImageButton) findViewById(R.id.myAgendaButton);
            notificationBtn.setOnClickListener(this);
            myAgendaButton.setOnClickListener(this);
            badgeView = (MeUserConfTextView) findViewById(R.id.badgeView);
            badgeView.setOnClickListener(this);
            // Chooses the colored icon when there are unread notifications and the plain icon
            // otherwise. Lollipop and later use the theme-aware getDrawable overload.
            // updateBadgeView repeats this same choice.
            if (getUnReadNotificationsCount()>0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationBtn.setImageDrawable(getResources().getDrawable(R.drawable.notification_color_icon, null));
                } else {
                    notificationBtn.setImageDrawable(getResources().getDrawable(R.drawable.notification_color_icon));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationBtn.setImageDrawable(getResources().getDrawable(R.drawable.notification_icon, null));
                } else {
                    notificationBtn.setImageDrawable(getResources().getDrawable(R.drawable.notification_icon));
                }
            }
            // After 300 ms the unread count is read again, and the badge is shown only if the
            // count is still above zero. The badge text is set by updateBadgeView, which onResume
            // calls.
            badgeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getUnReadNotificationsCount() > 0)
                        badgeView.setVisibility(View.VISIBLE);
                }
            }, 300);
            mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
            // setup must run before addTab, and R.id.tabFrame holds the tab content. Each tab
            // receives intentExtras as its fragment arguments, so every fragment sees eventID. The
            // tag strings are also used by findFragmentByTag in onBackPressed and
            // onActivityResult, so changing a tag breaks those lookups.
            mTabHost.setup(this, getSupportFragmentManager(), R.id.tabFrame);
            mTabHost.addTab(mTabHost.newTabSpec("Agenda").setIndicator("Agenda"),
                    AgendaFragment.class, intentExtras);
            mTabHost.addTab(mTabHost.newTabSpec("Register").setIndicator("Register"),
                    RegisterFragment.class, intentExtras);
            mTabHost.addTab(mTabHost.newTabSpec("Venue").setIndicator("Venue"),
                    VenueFragment.class, intentExtras);
            mTabHost.addTab(mTabHost.newTabSpec("1:1 Session").setIndicator("1:1 Session"),
                    SessionFragment.class, intentExtras);
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
            mTabHost.getTabWidget().setDividerDrawable(null);
            // Styles each tab: a single-line title that ellipsizes at the end, a background bitmap
            // built from the primary color, "#f1f1f1" and the border dimension, black Roboto text,
            // and size 12, or 14 when screen density is exactly 3.
            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                final TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setHorizontallyScrolling(false);
                tv.setSingleLine(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    mTabHost.getTabWidget().getChildAt(i).setBackground(ColorUtils.convertColorIntoBitmap(
                            event.getPrimaryColor(), "#f1f1f1", (int) getResources().getDimension(R.dimen.border)));
                else
                    mTabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(ColorUtils.convertColorIntoBitmap(
                            event.getPrimaryColor(), "#f1f1f1", (int) getResources().getDimension(R.dimen.border)));
                if (tv != null) {
                    tv.setTextColor(this.getResources().getColor(R.color.black));
                    tv.setTextSize(12);
                    if (getResources().getDisplayMetrics().density == 3)
                        tv.setTextSize(14);
                    tv.setTypeface(tf);
                }
            }
            // On every tab change, the soft keyboard is hidden if a view has focus. All titles are
            // then reset to black before the selected one is painted in the primary color.
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

                @Override
                public void onTabChanged(String tabId) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // change color to unselected tab items in tab widget
                    for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                        TextView tabTitle = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                        tabTitle.setTextColor(Color.parseColor("#000000"));
                    }
                    // change color to the selected tab items in tab widget
                    TextView tabTitle = (TextView) mTabHost.getCurrentTabView().findViewById(android.R.id.title);
                    tabTitle.setTextColor(Color.parseColor(event.getPrimaryColor()));
                }
            });
            // The listener fires only on changes, so the initially selected tab's title is colored
            // here.
            TextView textView = (TextView) mTabHost.getCurrentTabView().findViewById(android.R.id.title);
            textView.setTextColor(Color.parseColor(event.getPrimaryColor()));
            // Runs after the styling loop and sets every title's size to 12, including those given
            // 14 on density-3 screens.
            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                final TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                tv.setSingleLine(true);
                tv.setTextSize(12);
            }
            // Clicks the tab host's first child, then executePendingTransactions commits the
            // fragment transaction synchronously, so fragment views are attached before the
            // focusView lookup below.
            mTabHost.getChildAt(0).performClick();
            getSupportFragmentManager().executePendingTransactions();
            parent = (View) findViewById(R.id.focusView).getParent().getParent();
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Goes back in the tab's web view if it can, otherwise closes the screen
     */
    @Override
    public void onBackPressed() {
        // Register is checked first, then 1:1 Session, and the second lookup's result replaces the
        // first. A fragment that has not been created makes findFragmentByTag return null; the
        // resulting exception is logged and that lookup is skipped.
        WebView tabWebView = null;
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("Register");
            tabWebView = (WebView) fragment.getView().findViewById(2131231038);
        } catch (Exception e) {
            Log.d("TabView Exception", "" + e);

        }
        try {
            Fragment fragmentSessions = getSupportFragmentManager().findFragmentByTag("1:1 Session");

            tabWebView = (WebView) fragmentSessions.getView().findViewById(2131231038);
        } catch (Exception e1) {
            Log.d("TabView Exception", "" + e1);

        }
        // Steps back in the web view's history when it has any. Otherwise the screen closes with
        // the slide-down transition.
        if (tabWebView != null && tabWebView.canGoBack())
            tabWebView.goBack();
        else
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("notification"));
        // Refreshes the icon and badge each time the screen returns, for example after
        // notifications were read elsewhere.
        updateBadgeView();
    }

    @Override
    protected void onPause() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Unregistering here pairs with the registration in onResume, so broadcasts are handled
        // only while the screen is in front.
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The "event" flag in AppState is true between onStart and onStop. commit writes it
        // synchronously.
        SharedPreferences pref = getSharedPreferences("AppState", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("event", true);
        editor.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences pref = getSharedPreferences("AppState", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("event", false);
        editor.commit();
    }

    private BroadcastReceiver mAgendaDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


        }
    };

    /**
     * This method will call when we receive notification from server
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each "notification" broadcast starts a server fetch rather than reading data from
            // the intent.
            getNotifications();
        }
    };

    public void getNotifications(){
        MeUserConfRestClient.getNotifications(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // For each entry in "Notify_Users", the numeric ID is turned into a string
                    // key. An existing record with that ID is reused, keeping its read flag;
                    // otherwise a new unread record is created. Subject, message, dates and the
                    // non-HTML flag are then overwritten, and the record is saved.
                    JSONArray jsonArray = response.getJSONArray("Notify_Users");
                    // The sync start time is captured before the loop. Records saved in this pass
                    // get a lastUpdated at or after it, and removeOldNotifications deletes
                    // whatever getOldNotifications returns for this time.
                    Date syncedDate = new Date();
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject notificationObj=jsonArray.getJSONObject(i);
                        String id =  String.valueOf(notificationObj.getLong("ID"));
                        List<Notification> notificationList = getNotificationForRid(id);
                        Notification notification;
                        if (notificationList.size()>0){
                            notification = notificationList.get(0);
                        }else {
                            notification = new Notification();
                            notification.setRead(false);
                        }
                        notification.setNotificationId(id);
                        notification.setSubject(notificationObj.getString("Subject_field"));
                        notification.setMessage(notificationObj.getString("Message"));
                        notification.setHTML(false);
                        // Added_Time is parsed as "dd-MMM-yyyy HH:mm:ss" with English month
                        // abbreviations. If parsing fails, receivedDate keeps the current time.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                        Date date = new Date();
                        try {
                            date = sdf.parse(notificationObj.getString("Added_Time"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        notification.setReceivedDate(date);
                        notification.setLastUpdated(new Date());
                        notification.save(getHelper());
                    }
                    removeOldNotifications(syncedDate);
                    updateBadgeView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },false);
    }

    private void removeOldNotifications(Date date){
        List<Notification> notifications = getOldNotifications(date);
        for (Notification notification : notifications){
            notification.delete(getHelper());
        }
    }

    /**
     * The null checks cover the case where onCreate threw before the buttons were assigned. With 3
     * unread notifications, the badge is centered, shows "3" and becomes visible after 300 ms.
     * With 0 unread, it is hidden at once.
     */
    private void updateBadgeView(){
        int unreadNotifications = getUnReadNotificationsCount();
        if (notificationBtn!=null){
            if (unreadNotifications>0){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationBtn.setImageDrawable(getResources().getDrawable(R.drawable.notification_color_icon, null));
                } else {
                    notificationBtn.setImageDrawable(getResources().getDrawable(R.drawable.notification_color_icon));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationBtn.setImageDrawable(getResources().getDrawable(R.drawable.notification_icon, null));
                } else {
                    notificationBtn.setImageDrawable(getResources().getDrawable(R.drawable.notification_icon));
                }
            }
        }
        if (badgeView!=null){
            if (unreadNotifications>0){
                badgeView.setGravity(Gravity.CENTER);
                badgeView.setText(""+unreadNotifications);
                badgeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        badgeView.setVisibility(View.VISIBLE);
                    }
                }, 300);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit from this screen plays the slide-down transition.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myAgendaButton:
                // Request code 1123 is matched in onActivityResult. Forwarding the intent extras
                // gives the personal agenda the same eventID, and REORDER_TO_FRONT brings an
                // existing instance forward instead of stacking a new one.
                startActivityForResult(new Intent(AgendaActivity.this, PersonalAgendaActivity.class).putExtras(getIntent().getExtras()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 1123);
                break;
            case R.id.notificationBtn:
            case R.id.badgeView:
                // The button and the badge both open NotificationActivity, passing the event's
                // primary color for styling.
                Intent intent = new Intent(AgendaActivity.this,NotificationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("primaryColor",event.getPrimaryColor());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request 1123 is handled. Its "deletedItems" list goes to the
        // Agenda fragment's updateView, and if that fragment does not exist nothing changes.
        if (requestCode == 1123 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            ArrayList<String> deletedSessions = extras.getStringArrayList("deletedItems");
            Fragment agendaFragment = getSupportFragmentManager().findFragmentByTag("Agenda");
            if (agendaFragment != null) {
                ((AgendaFragment) agendaFragment).updateView(deletedSessions);
            }
        }
    }

}
