/*
 * Shows the upcoming events of one category, chosen by the "id" intent extra and sorted by start
 * date, and opens the right screen when one is tapped. onCreate loads the category first, because
 * both the action bar title and the event query read its name. The adapter built there is read
 * again by onItemClick to map a tapped position back to an Event. A webinar opens at its first
 * agenda row, ordered by start time and then track; any other event gets its own id and the
 * category id. Every finish plays a zoom-out transition.
 */
package com.calvodex.meuserconf.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.adapters.EventsListAdapter;
import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.models.Category;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.widget.MeUserConfTextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EventActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Set only when a row matches the "id" extra; setActionBar reads its name for the title, and
     * onItemClick passes its id on.
     */
    private Category category;
    /**
     * Holds only the upcoming events, so a clicked position indexes into that sorted list.
     */
    private EventsListAdapter eventsListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);


        try {
            // Matches the ID column against the raw string extra and keeps the first match if
            // there are several.
            List<Category> categories = getHelper().getCategoryDao()
                    .queryForEq("ID",getIntent().getStringExtra("id"));
            if (categories.size() > 0) {
                category = categories.get(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // Runs after the category lookup because the custom title shows the category name.
        setActionBar();

        ListView listView = (ListView) findViewById(R.id.list_lv);

        List<Event> list = new ArrayList<Event>();
        try {
            // Events are linked to a category by name, not id; if the query throws a
            // RuntimeException, the empty list is kept and the empty-state view is shown.
            list = getHelper().getEventDao().queryForEq("categoryName", category.getCategory_name());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // split events into upcoming and past ones
        final List<Event> upcoming = new ArrayList<>();
        List<Event> past = new ArrayList<>();
        for (Event event : list) {
            // An event starting at or after the current moment counts as upcoming: a start exactly
            // equal to now gives compareTo 0 and lands in upcoming.
            if(event.getStartDate().compareTo(new Date()) >= 0){
                upcoming.add(event);
            }else{
                past.add(event);
            }
        }

        Collections.sort(past, new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                return lhs.getStartDate().compareTo(rhs.getStartDate());
            }
        });


        // Ascending by start date, so the soonest upcoming event is at position 0.
        Collections.sort(upcoming, new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                return lhs.getStartDate().compareTo(rhs.getStartDate());
            }
        });

        // Only upcoming events reach the adapter.
        list = new ArrayList<>();
        list.addAll(upcoming);
        eventsListAdapter = new EventsListAdapter(this,list);

        listView.setAdapter(eventsListAdapter);

        listView.setOnItemClickListener(this);

        // With nothing upcoming, the list is hidden and the no_events view shown instead, and the
        // reverse otherwise.
        if(list.size() == 0){
            listView.setVisibility(View.GONE);
            findViewById(R.id.no_events).setVisibility(View.VISIBLE);
        }else{
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.no_events).setVisibility(View.GONE);
        }

    }

    /**
     * Tints the back arrow with the action bar icon colour, sets the primary-colour background,
     * and replaces the plain title with an inflated view showing the category name.
     */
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


        View customView = LayoutInflater.from(this).inflate(R.layout.action_bar_title, null);
        ( (MeUserConfTextView) customView.findViewById(R.id.title)).setText(category.getCategory_name());

        getSupportActionBar().setCustomView(customView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;

        }
        // Returns true for every item, so all presses are reported as handled, not just home.
        return true;
    }
    
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so these animations replace the default closing transition.
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Event event = eventsListAdapter.getItem(position);

        // The category name, compared ignoring case, decides between the webinar detail screen and
        // the event home screen.
        if(event.getCategoryName().equalsIgnoreCase("webinar")) {

            List<Agenda> agendaList = new ArrayList<>();
            try {
                // Agenda rows are tied to the event by its name; ordering by startTime then track
                // makes index 0 the earliest session, with the lowest track first on ties.
                agendaList = getHelper().getAgendaDao().queryBuilder().orderBy("startTime", true).orderBy("track",true).where().eq("event", event.getName()).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // A webinar without agenda rows has no item to open.
            if (agendaList.isEmpty()) {
                Toast.makeText(this, R.string.agenda_updated_shortly, Toast.LENGTH_SHORT).show();
                return;
            }
            Agenda presentItem = agendaList.get(0);

            Intent intent = new Intent(EventActivity.this,WebinarDetailActivity.class);
            intent.putExtra("eventId",event.getID());
            // The detail screen receives both the event and the id of that first agenda row.
            intent.putExtra("agendaId",presentItem.getID());
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_exit, R.anim.zoom_enter);
        }else{
            Intent intent = new Intent(EventActivity.this, EventHomeActivity.class);
            intent.putExtra("eventId",event.getID());
            // categoryId lets EventHomeActivity reload the same category from its own query.
            intent.putExtra("categoryId",category.getId());
            startActivity(intent);

            overridePendingTransition(R.anim.zoom_exit, R.anim.zoom_enter);
        }

    }
}
