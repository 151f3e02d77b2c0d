/*
 * Shows one event's home screen: name and city, formatted start date, a register button, a list of
 * option tabs and a venue block, with every click routed through one onClick. onCreate reloads the
 * category and event from the "categoryId" and "eventId" extras before anything reads them.
 * addTabs and addVenue then append to the same container in that order, so tabs sit above the
 * venue. Each tab carries its option id as the view tag, which onClick uses to look the option up
 * again and pick the agenda list, the 1:1 session screen or a web view. Directions go to Google
 * Maps navigation, and only when that app is installed.
 */
package com.calvodex.meuserconf.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.models.Category;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.models.EventOptions;
import com.calvodex.meuserconf.utils.DateUtils;
import com.calvodex.meuserconf.widget.MeUserConfTextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loaded in onCreate from the eventId extra and read by every view builder and click branch
     * afterwards.
     */
    private Event event;
    private Category category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_home);

        setActionBar();

        category = null;
        event = null;
        try {
            category = getHelper().getCategoryDao()
                    .queryForEq("ID", getIntent().getStringExtra("categoryId")).get(0);
            event = getHelper().getEventDao()
                    .queryForEq("ID", getIntent().getStringExtra("eventId")).get(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        ((MeUserConfTextView) findViewById(R.id.event_name)).setText(event.getName() + " @ " + event.getCity());

        Calendar startDate = Calendar.getInstance();
        startDate.setTime(event.getStartDate());
        ((MeUserConfTextView) findViewById(R.id.event_date)).setText(DateUtils.getCurrentDateInSpecificFormat(startDate));

        // A finished event keeps the register view but gets no click listener, so tapping it does
        // nothing.
        if (event.isOver()) {
            ((TextView) findViewById(R.id.register)).setText("The Event is over");
        } else {
            findViewById(R.id.register).setOnClickListener(this);
        }


        // Order matters: both methods append to one container, so tabs come before the venue
        // block.
        addTabs();
        addVenue();
    }

    private void addVenue() {
        LinearLayout container = (LinearLayout) findViewById(R.id.container);

        View venue = getLayoutInflater().inflate(R.layout.venue_vew, container, false);
        ((TextView) venue.findViewById(R.id.venue_detail)).setText(event.getVenueDetail());
        ((TextView) venue.findViewById(R.id.venue_detail)).setMovementMethod(LinkMovementMethod.getInstance());
        // The activity is the listener; onClick tells this view apart by its get_directions id.
        venue.findViewById(R.id.get_directions).setOnClickListener(this);
        container.addView(venue);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;

        }
        return true;
    }

    /**
     * eventOptions is a comma-separated list whose entries hold an option id as the second
     * pipe-separated field. For example, "a|7,b|9" yields ids 7 and 9. A separator is added before
     * each tab, and one more after the last.
     */
    private void addTabs() {
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        List<String> optionIds = new ArrayList<>();
        if (!TextUtils.isEmpty(event.getEventOptions())) {
            String[] entries = event.getEventOptions().split(",");
            for (String entry : entries) {
                // The pipe is escaped because split takes a regular expression; index 1 is the
                // text between the first and second pipe.
                optionIds.add(entry.split("\\|")[1]);
            }
        }

        for (String option : optionIds) {
            container.addView(getSeparator(container));
            EventOptions eventOption = null;
            try {
                eventOption = getHelper().getEventOptionDao()
                        .queryForEq("ID", option).get(0);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (eventOption.getFrom() != null && eventOption.getTo() != null) {
                if (eventOption.getFrom().getTime() < new Date().getTime() &&
                        eventOption.getTo().getTime() > new Date().getTime()) {
                    container.addView(getTab(container, eventOption.getDisplayName(), option));
                }
            } else if (eventOption.getFrom() != null && eventOption.getFrom().getTime() > new Date().getTime() &&
                    eventOption.getTo() == null) {
                container.addView(getTab(container, eventOption.getDisplayName(), option));
            } else {
                container.addView(getTab(container, eventOption.getDisplayName(), option));
            }
        }
        // The closing separator is added only when at least one option id was parsed.
        if (optionIds.size() > 0)
            container.addView(getSeparator(container));
    }

    private View getSeparator(ViewGroup container) {
        return getLayoutInflater().inflate(R.layout.separator, container, false);
    }

    /**
     * Inflates a tab showing the title and stores the option id in its tag, which onClick reads
     * back to reload the option.
     */
    private View getTab(ViewGroup container, String title, String optionId) {
        View tabItem = getLayoutInflater().inflate(R.layout.tab_item, container, false);
        ((TextView) tabItem.findViewById(R.id.tab_title)).setText(title);
        tabItem.setOnClickListener(this);
        tabItem.setTag(optionId);
        return tabItem;
    }

    private void setActionBar() {
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        if (upArrow != null) {
            upArrow.setColorFilter(getResources().getColor(R.color.colorActionbarIcon),
                    PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }


        //Setting the ActionBar background
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary))
        );
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // No text is set on this custom title view here.
        View customView = LayoutInflater.from(this).inflate(R.layout.action_bar_title, null);

        getSupportActionBar().setCustomView(customView);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    /**
     * Every clickable view shares this listener and is told apart by its view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131230987: // root view of an inflated tab item
                EventOptions eventOption = null;
                try {
                    eventOption = getHelper().getEventOptionDao()
                            .queryForEq("ID", v.getTag().toString()).get(0);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                // A non-custom option named agenda opens the agenda list. A name of "1 : 1
                // session" opens the session screen even if the option is custom. Any other custom
                // option opens its URL in a web view.
                if (eventOption.getDisplayName().equalsIgnoreCase("agenda") && !eventOption.isCustom()) {
                    Intent intent = new Intent(this, AgendaListActivity.class);
                    intent.putExtra("eventId", event.getID());
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_exit, R.anim.zoom_enter);
                } else if (eventOption.getDisplayName().equalsIgnoreCase("1 : 1 session")) {
                    Intent intent = new Intent(this, SessionActivity.class);
                    // This key is "eventID" with a capital D, unlike the "eventId" key sent to
                    // AgendaListActivity.
                    intent.putExtra("eventID", event.getID());
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_exit, R.anim.zoom_enter);
                } else if (eventOption.isCustom()) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", eventOption.getUrl());
                    intent.putExtra("title", eventOption.getDisplayName());
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_exit, R.anim.zoom_enter);
                }
                break;
            case R.id.register: {
                Intent intent = new Intent(EventHomeActivity.this, RegistrationActivity.class);
                intent.putExtra("eventID", event.getID());
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_exit, R.anim.zoom_enter);
            }
            break;
            case R.id.get_directions: {
                Uri gmmIntentUri = null;
                // Coordinates are used only when both are non-empty; otherwise the venue text is
                // the query. For example, lat 12.9 and lng 77.6 give
                // google.navigation:q=12.9,77.6.
                if(TextUtils.isEmpty(event.getLatitude()) || TextUtils.isEmpty(event.getLongitude())){
                        gmmIntentUri = Uri.parse("google.navigation:q=" + event.getVenueDetail());
                }else{
                        gmmIntentUri = Uri.parse("google.navigation:q=" + event.getLatitude()   + "," + event.getLongitude());
                }
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // setPackage limits the intent to the Maps app, which is why installation is
                // checked before starting it.
                mapIntent.setPackage("com.google.android.apps.maps");
                if (isGoogleMapsInstalled()) {
                    startActivity(mapIntent);
                }else{
                    Toast.makeText(this,"Google Maps app note found",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent; flags of 0
     * request no extra metadata.
     */
    public boolean isGoogleMapsInstalled() {
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
