/*
 * Covers the saved personal-agenda screen. Sessions are saved into PrefUtil as the add action
 * would, and the screen lists them under sticky day headers. A tap opens a description screen, and
 * a long press confirmed in a dialog deletes one. Deletions shrink the saved ids and come back to
 * the caller as deletedItems, which the last test feeds into AgendaActivity to re-enable its add
 * button. Helpers and shadows are shared with AgendaActivityTest.
 */
package com.calvodex.meuserconf.activities;

import static com.calvodex.meuserconf.activities.AgendaActivityTest.helper;
import static com.calvodex.meuserconf.activities.AgendaActivityTest.page;
import static com.calvodex.meuserconf.activities.AgendaActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvodex.meuserconf.AppTest;
import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.adapters.PersonalAgendaAdapter;
import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.utils.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * Installs the two shadows AgendaActivityTest defines, since the last test starts and drives
 * AgendaActivity through its helpers.
 */
@Config(shadows = {AgendaActivityTest.RealTabHost.class, AgendaActivityTest.RealTabSpec.class})
public class PersonalAgendaTest extends AppTest {

    @Test
    public void listsTheSavedAgendasShowsOneAndDeletesOnLongPress() throws Exception {
        // Two saved sessions on different days, so each row gets its own header.
        save("4204", "4216");
        PersonalAgendaActivity activity = start();

        PersonalAgendaAdapter adapter = adapter(activity);
        assertEquals(2, adapter.getCount());
        assertEquals("Sep 10", header(activity, 0));
        assertEquals("Sep 12", header(activity, 1));
        View first = row(activity, 0);
        assertEquals("10:30 - 11:30 AM", text(first, R.id.time));
        assertEquals("Security Essentials", text(first, R.id.sessionName));
        assertEquals("Arjun Rao", text(first, R.id.speakerNames));

        // The tap's intent is replayed into a real PersonalAgendaDescActivity to check the fields
        // it carries.
        first.performClick();
        Intent one = shadowOf(activity).getNextStartedActivity();
        PersonalAgendaDescActivity desc = Robolectric.buildActivity(PersonalAgendaDescActivity.class, one).setup().get();
        assertEquals("Security Essentials", text(desc, R.id.desc_title));
        assertEquals("Arjun Rao", text(desc, R.id.desc_speaker));
        assertEquals("10:30 - 11:30 AM", text(desc, R.id.desc_time));
        assertEquals("Track 1", text(desc, R.id.desc_track));
        // A session without a description shows this fallback text.
        assertEquals("Description not available", text(desc, R.id.desc_description));

        // Deleting row 1 (4216) leaves one row, one saved id and one scheduled alarm. Back then
        // returns RESULT_OK, with the deleted session's key in deletedItems.
        delete(activity, 1);
        assertEquals(1, adapter.getCount());
        assertEquals(Arrays.asList("4204"), new PrefUtil(activity).getPersonalAgendaIds());
        assertEquals(1, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("12-09-2030 10:30,1"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("deletedItems"));
    }

    @Test
    public void showsTheEmptyViewWhenTheEventHasNoSavedAgenda() throws Exception {
        PersonalAgendaActivity none = start();
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_agenda).getVisibility());
        // With no deletion, back returns RESULT_CANCELED.
        none.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());

        // 4102 is saved but never listed (the next test drops it too), so the empty view stays.
        save("4102");
        assertEquals(View.VISIBLE, start().findViewById(R.id.no_agenda).getVisibility());

        save("4201");
        PersonalAgendaActivity one = start();
        assertEquals(View.GONE, one.findViewById(R.id.no_agenda).getVisibility());
        // Deleting the only row brings back the empty view and hides the list.
        delete(one, 0);
        assertEquals(View.VISIBLE, one.findViewById(R.id.no_agenda).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.listLayout).getVisibility());
    }

    @Test
    public void headersAreTheDaysOfTheEvent() throws Exception {
        // Six ids are saved in descending order and five are listed, with 4102 left out. Item 0
        // and item 4 show the adapter orders rows by its own rule, not by save order.
        save("4216", "4213", "4206", "4204", "4201", "4102");
        PersonalAgendaActivity activity = start();

        PersonalAgendaAdapter adapter = adapter(activity);
        assertEquals(5, adapter.getCount());
        assertEquals(Arrays.asList("Sep 10", "Sep 11", "Sep 12"), Arrays.asList(adapter.getSections()));
        long[] ids = new long[5];
        for (int i = 0; i < 5; i++) {
            ids[i] = adapter.getHeaderId(i);
        }
        // Header ids are section indexes: rows 0 to 2 fall in section 0 and rows 3 and 4 in
        // section 2, so the middle day has a section but none of these rows.
        assertEquals("[0, 0, 0, 2, 2]", Arrays.toString(ids));
        assertEquals("Welcome Keynote", adapter.getItem(0).getTitle());
        assertEquals("Closing Keynote (to be confirmed)", adapter.getItem(4).getTitle());

        // a row without speakers, reused for one with speakers, shows them again
        StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.listLayout);
        // getView is called directly. Position 2 has no speakers, so its speaker view is GONE, and
        // it is then passed as the convertView for position 1.
        View reception = adapter.getView(2, null, list);
        assertEquals(View.GONE, reception.findViewById(R.id.speakerNames).getVisibility());
        View reused = adapter.getView(1, reception, list);
        assertEquals("Arjun Rao", text(reused, R.id.speakerNames));
        assertEquals(View.VISIBLE, reused.findViewById(R.id.speakerNames).getVisibility());
    }

    @Test
    public void aDeletionInMyAgendaReachesTheAgendaTab() {
        // Same event as the rest of this class. Clicking the first session of one time page and
        // adding it leaves the add layout not clickable.
        AgendaActivity agenda = AgendaActivityTest.start(new Intent().putExtra("eventID", "2003"));
        View page = page(agenda, "10-09-2030 09:00");
        ListView tracks = (ListView) page.findViewById(R.id.agenda_tracks);
        tracks.getChildAt(0).findViewById(R.id.container).performClick();
        page.findViewById(R.id.addAgendaLayout).performClick();
        assertEquals("Added to My Agenda", text(page, R.id.addAgenda));
        assertFalse(page.findViewById(R.id.addAgendaLayout).isClickable());

        // The My Agenda button's intent is replayed into a PersonalAgendaActivity, where row 0 is
        // deleted.
        agenda.getSupportActionBar().getCustomView().findViewById(R.id.myAgendaButton).performClick();
        Intent myAgenda = shadowOf(agenda).getNextStartedActivity();
        PersonalAgendaActivity activity = Robolectric.buildActivity(PersonalAgendaActivity.class, myAgenda).setup().get();
        delete(activity, 0);
        activity.onBackPressed();
        // receiveResult hands the result code and intent back to the agenda for the request made
        // with that intent.
        shadowOf(agenda).receiveResult(myAgenda, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

        // The page returns to its add state: label, clickable layout and bell icon.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.check_in), text(page, R.id.addAgenda));
        assertTrue(page.findViewById(R.id.addAgendaLayout).isClickable());
        assertEquals(R.drawable.add_bell, shadowOf(((ImageView) page.findViewById(R.id.add_btn)).getDrawable()).getCreatedFromResId());
    }

    /** Saves the agendas as "add to my agenda" does. */
    private static void save(String... ids) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (String id : ids) {
            // queryForFirst returns null for an unknown id, which would make the next line throw
            // NullPointerException.
            Agenda agenda = helper().getAgendaDao().queryBuilder().where().eq("id", id).queryForFirst();
            // Each session's start time and key come from the agenda table and are saved against
            // event 2003.
            new PrefUtil(context).savePersonalAgenda(context, id, agenda.getStartTime(), agenda.getKey(), "2003");
        }
    }

    private static PersonalAgendaActivity start() {
        return Robolectric.buildActivity(PersonalAgendaActivity.class,
                new Intent().putExtra("eventID", "2003")).setup().get();
    }

    private static PersonalAgendaAdapter adapter(PersonalAgendaActivity activity) {
        return (PersonalAgendaAdapter) ((StickyListHeadersListView) activity.findViewById(R.id.listLayout)).getAdapter();
    }

    private static View row(PersonalAgendaActivity activity, int position) {
        StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.listLayout);
        // Each row sits in a WrapperView that also holds its header; getItem returns the row
        // itself. Positions are child indexes, so only rows laid out on screen can be reached.
        return ((WrapperView) list.getListChildAt(position)).getItem();
    }

    private static String header(PersonalAgendaActivity activity, int position) {
        StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.listLayout);
        // The header is built fresh from the adapter, not read from the list.
        return text(adapter(activity).getHeaderView(position, null, list), R.id.lbtime);
    }

    /** Long-presses the row and answers the dialog with yes. */
    private static void delete(PersonalAgendaActivity activity, int position) {
        row(activity, position).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work posted by the yes click before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
