/*
 * Lists the agendas of one event under sticky headers and opens the detail screen for the tapped
 * item. onCreate loads the event named by the "eventId" extra, then its agendas ordered by start
 * time and track, and labels each agenda with its day number before handing the list to
 * AgendaListAdapter. The event field is kept so that onItemClick can pass the event's ID, together
 * with the agenda's ID, to AgendaDetailActivity.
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
import android.widget.TextView;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.adapters.AgendaListAdapter;
import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.utils.DateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Lists Agenda For the Event
 *
 */

public class AgendaListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private AgendaListAdapter adapter;
    /**
     * Set once in onCreate and read again in onItemClick.
     */
    Event event = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_list);
        setActionBar();

        StickyListHeadersListView listHeadersListView = (StickyListHeadersListView) findViewById(R.id.agenda_list);

        try {
            // Takes the first event matching the "eventId" extra. A failed or empty lookup
            // leaves event null.
            event = getHelper().getEventDao().queryForEq("ID",getIntent().getStringExtra("eventId")).get(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        List<Agenda> agendaList = new ArrayList<>();
        try {
            // Agendas are matched by event name, in the same order the detail screen uses for next
            // and prev.
            agendaList = getHelper().getAgendaDao().queryBuilder().orderBy("startTime",true).orderBy("track",true).where().eq("event",event.getName()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for(Agenda agenda : agendaList){
            // The day number is one more than DateUtils.getDayDiff between the event start and the
            // agenda start: a difference of 0 gives "Day 1" and 2 gives "Day 3". The label is
            // stored in each Agenda's start-time string field.
            agenda.setStartTimeString("Day "+(DateUtils.getDayDiff(event.getStartDate(),agenda.getStartTime())+1));
        }

        adapter = new AgendaListAdapter(this,agendaList);
        listHeadersListView.setAdapter(adapter);
        listHeadersListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    private void setActionBar() {

        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        if (upArrow != null) {
            upArrow.setColorFilter(getResources().getColor(R.color.icons),
                    PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.actionbar_title, null);
        ((TextView)v.findViewById(R.id.title)).setText("Agenda");
        getSupportActionBar().setCustomView(v);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_animation,R.anim.slide_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is mapped through the adapter, so the intent carries the ID of the agenda
        // shown in that row.
        Agenda agenda = adapter.getItem(position);
        Intent i = new Intent(this,AgendaDetailActivity.class);
        i.putExtra("agendaId",agenda.getID());
        i.putExtra("eventId",event.getID());
        startActivity(i);
        // Slides the detail screen in; its own finish slides it back out.
        overridePendingTransition(R.anim.slide_in,R.anim.stay);
    }
}
