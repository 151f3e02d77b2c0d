/*
 * Drives AgendaActivity on the test data server's events: the action bar's title, colour and
 * notification badge, the four tabs, back navigation inside a tab's WebView, the agenda pager's
 * pages and track details, the day buttons of events lasting one, two or three days, and agendas
 * that start together sharing one page. Rows a test needs are saved through the DatabaseHelper
 * before the activity starts, so the activity reads them from the database. The helpers at the end
 * build the activity, find a pager page by its start-time tag and read text views.
 */
package com.calvodex.meuserconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calvodex.meuserconf.AppTest;
import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.ServerSupport;
import com.calvodex.meuserconf.data.DatabaseHelper;
import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.models.Notification;
import com.calvodex.meuserconf.utils.PrefUtil;
import com.calvodex.meuserconf.widget.TimePageIndicator;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.Date;

/** Robolectric's TabHost shadow never builds tab indicators; these empty shadows let the real TabHost run. */
@Config(shadows = {AgendaActivityTest.RealTabHost.class, AgendaActivityTest.RealTabSpec.class})
public class AgendaActivityTest extends AppTest {

    // It extends ShadowViewGroup, so TabHost keeps the view-group shadow's behaviour and adds
    // nothing of its own.
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void showsTheEventsBarBadgeAndTabs() throws Exception {
        // One unread local notification is saved before start, so the badge can show 1 before the
        // server is asked.
        Notification unread = new Notification();
        unread.setNotificationId("1");
        unread.setSubject("s");
        unread.setMessage("m");
        unread.setReceivedDate(new Date());
        unread.setLastUpdated(new Date());
        unread.save(helper());

        final AgendaActivity activity = start(new Intent().putExtra("eventID", "2003"));

        View bar = activity.getSupportActionBar().getCustomView();
        assertEquals("MeUserConf London", text(bar, R.id.title));
        assertEquals(Color.parseColor("#8E24AA"), ((ColorDrawable) bar.findViewById(R.id.view).getBackground()).getColor());
        // The badge is checked only after 300 ms of main-looper time has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        final TextView badge = (TextView) bar.findViewById(R.id.badgeView);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        for (String tab : new String[] {"Register", "Venue", "1:1 Session", "Agenda"}) {
            // Each tab is selected and its fragment transaction run at once, so the fragment for
            // that tag exists and can be checked.
            tabs.setCurrentTabByTag(tab);
            activity.getSupportFragmentManager().executePendingTransactions();
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag(tab).isResumed());
            TextView title = (TextView) tabs.getCurrentTabView().findViewById(android.R.id.title);
            // The selected tab's title takes the event's colour, the same value as the bar's
            // background.
            assertEquals(Color.parseColor("#8E24AA"), title.getCurrentTextColor());
        }

        // the server's three notifications replace the local one
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("notification"));
        // The server's answer arrives as main-looper messages, so the test waits for the badge
        // text instead of checking once.
        ServerSupport.waitFor(() -> "3".contentEquals(badge.getText()));

        bar.findViewById(R.id.myAgendaButton).performClick();
        Intent myAgenda = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalAgendaActivity.class.getName(), myAgenda.getComponent().getClassName());
        assertEquals("2003", myAgenda.getStringExtra("eventID"));
        // The badge itself opens the notification list and passes the event's colour string along.
        badge.performClick();
        Intent notifications = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), notifications.getComponent().getClassName());
        assertEquals("#8E24AA", notifications.getStringExtra("primaryColor"));
    }

    @Test
    public void backStepsBackInTheTabsWebPageElseCloses() {
        AgendaActivity activity = start(new Intent().putExtra("eventID", "2003"));
        FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("Register");
        activity.getSupportFragmentManager().executePendingTransactions();
        WebView page = (WebView) activity.getSupportFragmentManager().findFragmentByTag("Register")
                .getView().findViewById(R.id.webView);
        assertEquals("https://www.calvodex.com/register/london-2030", page.getUrl());
        // the host's WebView keeps no history of its own: the page and a link followed from it
        shadowOf(page).pushEntryToHistory(page.getUrl());
        shadowOf(page).pushEntryToHistory("https://www.calvodex.com/register/london-2030/form");

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agendaTabShowsATracksDetailsAndAddsItToMyAgenda() {
        AgendaActivity activity = start(new Intent().putExtra("eventID", "2003"));

        ViewGroup indicator = (ViewGroup) activity.findViewById(R.id.indicator);
        // The time scale is added as the indicator container's first child.
        assertTrue(indicator.getChildAt(0) instanceof TimePageIndicator);
        assertEquals("Sep 10", text(activity, R.id.left));
        // Clicking the centre day button switches the pager to the second day, whose 09:00 page is
        // then sought.
        activity.findViewById(R.id.center).performClick();
        View page = page(activity, "11-09-2030 09:00");
        assertEquals("09:00 - 10:00 AM", text(page, R.id.txt_time));
        View track = ((ListView) page.findViewById(R.id.agenda_tracks)).getChildAt(0);
        assertEquals("Track 1", text(track, R.id.track_id));
        // Clicking a track row fills the page's title, speaker and description views with that
        // agenda.
        track.findViewById(R.id.container).performClick();
        assertEquals("Product Roadmap", text(page, R.id.agenda_title));
        assertEquals("Maria Lopez, Arjun Rao", text(page, R.id.txt_similar_speaker));
        assertEquals("What ships next and when.", text(page, R.id.txt_agenda_description));

        // PrefUtil's saveda agenda set gets the id, and PrefUtil also sets a reminder alarm 10
        // minutes before the agenda's start.
        page.findViewById(R.id.addAgendaLayout).performClick();
        assertEquals("Added to My Agenda", text(page, R.id.addAgenda));
        assertTrue(new PrefUtil(activity).getPersonalAgendaIds().contains("4207"));
    }

    @Test
    public void dayButtonsFollowTheEventsSpan() {
        // A one-day event hides both side buttons and shows its single day on the centre button.
        AgendaActivity dallas = start(new Intent().putExtra("eventID", "2002"));
        assertEquals(View.GONE, dallas.findViewById(R.id.left).getVisibility());
        assertEquals(View.GONE, dallas.findViewById(R.id.right).getVisibility());
        assertEquals("May 20", text(dallas, R.id.center));

        AgendaActivity london = start(new Intent().putExtra("eventID", "2003"));
        assertEquals("Sep 10", text(london, R.id.left));
        assertEquals("Sep 11", text(london, R.id.center));
        assertEquals("Sep 12", text(london, R.id.right));
        london.findViewById(R.id.right).performClick();
        // The chosen day button takes the event's colour as its background.
        assertEquals(3, ((ViewPager) london.findViewById(R.id.agenda_list_view_item)).getAdapter().getCount());
        assertEquals(Color.parseColor("#8E24AA"), ((ColorDrawable) london.findViewById(R.id.right).getBackground()).getColor());

        Event berlin = dallas.getEvent("2009");
        // Adding 24 * 3600 * 1000 = 86 400 000 ms makes the event end one day after it starts, so
        // it spans two days; it is saved before the activity starts.
        berlin.setEndDate(new Date(berlin.getStartDate().getTime() + 24 * 3600 * 1000));
        berlin.save(helper());
        AgendaActivity twoDays = start(new Intent().putExtra("eventID", "2009"));
        assertEquals("Oct 15", text(twoDays, R.id.left));
        assertEquals("Oct 16", text(twoDays, R.id.right));
        // With two days the side buttons hold the days and the centre button is hidden.
        assertEquals(View.GONE, twoDays.findViewById(R.id.center).getVisibility());
        twoDays.findViewById(R.id.right).performClick();
        assertEquals(View.VISIBLE, twoDays.findViewById(R.id.updated_shortly).getVisibility());
    }

    @Test
    public void agendasThatStartTogetherShareAPage() throws Exception {
        // The copy keeps agenda 4202's start time but gets its own id and track, so three agendas
        // begin at that time.
        Agenda third = helper().getAgendaDao().queryBuilder().where().eq("id", "4202").queryForFirst();
        third.setID("4299");
        third.setTrack("3");
        third.setTitle("Third Track");
        third.save(helper());

        AgendaActivity activity = start(new Intent().putExtra("eventID", "2003"));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.agenda_list_view_item);
        // Agendas that start at the same time share a page, so the added agenda joins an existing
        // page instead of making a new one.
        assertEquals(4, pager.getAdapter().getCount());
        ListView tracks = (ListView) page(activity, "10-09-2030 09:00").findViewById(R.id.agenda_tracks);
        assertEquals(3, tracks.getAdapter().getCount());
        assertEquals("Third Track", ((Agenda) tracks.getAdapter().getItem(2)).getTitle());
        View coffee = page(activity, "10-09-2030 10:00");
        assertEquals("Coffee Break", text(coffee, R.id.txt_break_name));
        // A break page shows the break's name and hides the track list.
        assertEquals(View.GONE, coffee.findViewById(R.id.agenda_tracks).getVisibility());
        assertEquals(2, ((ListView) page(activity, "10-09-2030 10:30").findViewById(R.id.agenda_tracks)).getAdapter().getCount());
    }

    public static AgendaActivity start(Intent intent) {
        return Robolectric.buildActivity(AgendaActivity.class, intent).setup().get();
    }

    /** The agenda tab's page of the agendas starting at the time ("dd-MM-yyyy HH:mm"), shown. */
    static View page(AgendaActivity activity, String start) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.agenda_list_view_item);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // ViewPager builds only the pages near its current item, so the helper moves to each
            // index without animation and idles the looper before looking for the tag.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            View page = pager.findViewWithTag(start);
            if (page != null) {
                return page;
            }
        }
        // Every page was visited and none carried the tag.
        throw new AssertionError("no page " + start);
    }

    static String text(Object parent, int id) {
        // Accepts a View or an Activity, since both offer findViewById.
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static DatabaseHelper helper() {
        // AppTest clears the stored helper after each test, so every test gets a helper for its
        // own fresh database.
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
    }
}
