/*
 * Drives the agenda list and agenda detail screens through Robolectric, using the data the tests
 * expect for events 2002 and 2003. Each test builds an activity from an intent that carries
 * eventId, plus agendaId for the detail screen, and reads labels through the text helper. Clicks
 * that leave a screen are followed by taking the next started intent from the activity's shadow
 * and building the target activity from it. After a prev or next click on the detail screen, the
 * main looper is idled so the posted update runs before the screen is read again.
 */
package com.calvodex.meuserconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvodex.meuserconf.AppTest;
import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.adapters.AgendaListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Jobs 6 and 7: the agenda list and the agenda detail. */
public class AgendaScreensTest extends AppTest {

    @Test
    public void listsTheEventsAgendasUnderDayHeadersAndOpensOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgendaListActivity.class).putExtra("eventId", "2003");
        AgendaListActivity activity = Robolectric.buildActivity(AgendaListActivity.class, intent).setup().get();
        StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.agenda_list);
        AgendaListAdapter adapter = (AgendaListAdapter) list.getAdapter();

        StringBuilder days = new StringBuilder();
        // A new day starts wherever a row's header id differs from the previous row's, and row 0
        // always starts one. The expected string shows header ids changing at rows 6 and 12, so
        // Day 1 and Day 2 each hold six rows.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                // No view is passed in to recycle, so getHeaderView builds a fresh header, and its
                // lbtime label carries the day name.
                days.append(text(adapter.getHeaderView(i, null, list), R.id.lbtime)).append(" at ").append(i).append(';');
            }
        }
        assertEquals("Day 1 at 0;Day 2 at 6;Day 3 at 12;", days.toString());
        // Row 1 is the second agenda under Day 1. It is built the same way, with no recycled view.
        View row = adapter.getView(1, null, list);
        assertEquals("09:00 AM - 10:00 AM", text(row, R.id.agenda_time));
        assertEquals("Hands-on: First Steps", text(row, R.id.agenda_item_title));

        // The click goes to the inner list that StickyListHeadersListView wraps, at position 6.
        // That is the first row under the Day 2 header, so the detail built from the resulting
        // intent should show that row's agenda.
        list.getWrappedList().performItemClick(null, 6, 6);
        Intent next = shadowOf(activity).getNextStartedActivity();
        AgendaDetailActivity detail = Robolectric.buildActivity(AgendaDetailActivity.class, next).setup().get();
        assertEquals("Product Roadmap", text(detail.getWindow().getDecorView(), R.id.det_agenda_item_title));
    }

    @Test
    public void detailShowsTheAgendaItsLinksAndStepsToTheNextOne() {
        AgendaDetailActivity detail = detail("2002", "4102");
        View screen = detail.getWindow().getDecorView();
        assertEquals("09:00 AM - 10:00 AM", text(screen, R.id.time));
        assertEquals("Opening Keynote", text(screen, R.id.det_agenda_item_title));
        assertEquals("Maria Lopez", text(screen, R.id.agenda_item_speaker_name));
        assertEquals("Head of Product", text(screen, R.id.agenda_item_sp_designation));
        assertEquals("Where the product is going this year, with a live demo.", text(screen, R.id.det_agenda_item_desc));
        // The presentation button should start an intent whose data string is the agenda's
        // presentation link.
        detail.findViewById(R.id.btn_presentation).performClick();
        assertEquals("https://attend.zoho.com/pk-dallas-keynote", shadowOf(detail).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.frame_layout_video).getVisibility());
        // The video frame is visible, and the WebView was handed HTML data that embeds the
        // agenda's video id rather than a loaded URL.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadData().data.contains("/embed/DaL1keyn0te?"));
        detail.findViewById(R.id.play_btn).performClick();
        assertEquals("http://www.youtube.com/watch?v=DaL1keyn0te", shadowOf(detail).getNextStartedActivity().getDataString());

        // The test keeps reading the decor view it captured before the click, so next must update
        // this same window rather than start another activity.
        detail.findViewById(R.id.next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Coffee Break", text(screen, R.id.det_agenda_item_title));
        // An agenda with no speaker shows an empty name and a fallback description, and it hides
        // both the presentation button and the video frame.
        assertEquals("", text(screen, R.id.agenda_item_speaker_name));
        assertEquals("No Description.", text(screen, R.id.det_agenda_item_desc));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_presentation).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.frame_layout_video).getVisibility());
        detail.findViewById(R.id.prev_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Opening Keynote", text(screen, R.id.det_agenda_item_title));
        // the video is loaded once for the agenda shown, not again on each layout
        WebView player = (WebView) detail.findViewById(R.id.webview);
        ShadowWebView.LoadData keynote = shadowOf(player).getLastLoadData();
        // assertSame compares identity, so a second loadData call during this relayout would
        // record a new LoadData, even with identical HTML, and fail the test.
        player.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(keynote, shadowOf(player).getLastLoadData());
    }

    @Test
    public void previousIsOffAtTheFirstAgendaAndNextAtTheLast() {
        AgendaDetailActivity first = detail("2003", "4201");
        // On the event's first agenda the prev button has no listener at all, while next does.
        assertFalse(first.findViewById(R.id.prev_btn).hasOnClickListeners());
        assertTrue(first.findViewById(R.id.next_btn).hasOnClickListeners());

        // Starting one agenda before the end, a single next click reaches the last agenda, which
        // then loses its next listener and keeps prev.
        AgendaDetailActivity last = detail("2003", "4215");
        last.findViewById(R.id.next_btn).performClick();
        assertEquals("Closing Keynote (to be confirmed)", text(last.getWindow().getDecorView(), R.id.det_agenda_item_title));
        assertFalse(last.findViewById(R.id.next_btn).hasOnClickListeners());
        assertTrue(last.findViewById(R.id.prev_btn).hasOnClickListeners());
    }

    /**
     * setup() drives the activity through create, start and resume and makes it visible, so the
     * detail's views are filled before the helper returns.
     */
    private static AgendaDetailActivity detail(String eventId, String agendaId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgendaDetailActivity.class)
                .putExtra("eventId", eventId).putExtra("agendaId", agendaId);
        return Robolectric.buildActivity(AgendaDetailActivity.class, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if no view has that id.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
