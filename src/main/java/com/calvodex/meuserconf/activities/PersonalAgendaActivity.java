/*
 * Shows the agenda items the user saved for one event in a sticky-header list, and reports items
 * removed there back to the caller. onCreate looks up the event from the "eventID" extra and
 * colours the action bar with its primary colour. It then matches the saved ids from PrefUtil
 * through getPrefAgendas, and shows either the list or the empty view. onBackPressed reads the
 * adapter's deleted ids and returns them as the "deletedItems" extra with RESULT_OK. With no
 * deletions, or no adapter, it returns RESULT_CANCELED.
 */
package com.calvodex.meuserconf.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.calvodex.meuserconf.adapters.PersonalAgendaAdapter;
import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.utils.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PersonalAgendaActivity extends BaseActivity {

    List<Agenda> agendaList = new ArrayList<Agenda>();
    Event event;
    PersonalAgendaAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must hold "eventID", and the event's primary colour must be a string
        // Color.parseColor accepts, such as "#RRGGBB"; otherwise parseColor throws
        // IllegalArgumentException.
        event = getEvent(getIntent().getExtras().getString("eventID"));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(event.getPrimaryColor())));

        setContentView(2131361873);

        PrefUtil prefUtil = new PrefUtil(this);
        ArrayList<String> personalAgendaIds = prefUtil.getPersonalAgendaIds();

        StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(2131230924);
        // The list shows this empty view on its own when the adapter has no rows; the visibility
        // toggles below also cover the case where no adapter is ever set.
        listView.setEmptyView(findViewById(2131230820));
        listView.setDrawingListUnderStickyHeader(true);

        // A null or empty id list skips the lookup entirely and leaves only the empty view
        // visible.
        if (personalAgendaIds != null && personalAgendaIds.size() > 0) {
            agendaList = getPrefAgendas(event.getName(), personalAgendaIds);
            if (agendaList.size() > 0) {
                findViewById(2131230820).setVisibility(View.GONE);
                findViewById(2131230924).setVisibility(View.VISIBLE);

                // The adapter gets the launching extras and the database helper, and it keeps the
                // list of deleted items that onBackPressed reads.
                adapter = new PersonalAgendaAdapter(this, agendaList, getIntent().getExtras(), getHelper());
                listView.setAdapter(adapter);
            }
            else {
                findViewById(2131230820).setVisibility(View.VISIBLE);
                findViewById(2131230924).setVisibility(View.GONE);
            }
        }
        else {
            findViewById(2131230820).setVisibility(View.VISIBLE);
            findViewById(2131230924).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // adapter stays null when no saved agenda matched, so that path always ends with
        // RESULT_CANCELED.
        if (adapter != null && adapter.getDeletedItems().size() > 0) {
            getIntent().putStringArrayListExtra("deletedItems", adapter.getDeletedItems());
            // When this activity is embedded in a parent activity, the result has to be set on the
            // parent to reach the caller.
            if (getParent() == null) {
                setResult(RESULT_OK, getIntent());
            }
            else {
                getParent().setResult(RESULT_OK, getIntent());
            }
        }
        else {
            setResult(RESULT_CANCELED);
        }

        finish();
        // An enter animation of 0 means the screen being returned to appears without animation.
        overridePendingTransition(0,
                2130771994);

        super.onBackPressed();
    }
}
