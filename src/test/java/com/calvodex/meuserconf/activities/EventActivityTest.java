/*
 * Covers the events list of a category and the webinar detail screen, which is reached only
 * through that list. Tests that need fuller data first run the data refresh through
 * loadConference. Other tests save Event rows straight through the ORMLite DatabaseHelper with
 * start dates relative to the current time, so a row's past or upcoming status does not depend on
 * when the suite runs. open builds any activity from a bare intent by targeting it at the given
 * class. next follows the last started intent to whichever activity it names, and text reads a
 * TextView by id.
 */
package com.calvodex.meuserconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvodex.meuserconf.AppTest;
import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.ServerSupport;
import com.calvodex.meuserconf.data.DatabaseHelper;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.services.DataLoaderService;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Date;

/** Job 4 (category events) and job 8 (webinar detail, reached only from here). */
public class EventActivityTest extends AppTest {

    @Test
    public void listsUpcomingEventsSoonestFirstAndOpensEventHomeOrWebinar() throws Exception {
        // The refresh runs before the activity is built, so the list is filled from the refreshed
        // data, which holds two upcoming conferences.
        loadConference();
        EventActivity conference = open(EventActivity.class, new Intent().putExtra("id", "1001"));
        ListView list = (ListView) conference.findViewById(R.id.list_lv);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is expected to be the Dallas event and row 1 the London one, which fits the
        // soonest-first order.
        assertEquals("MeUserConf Dallas", text(list.getAdapter().getView(0, null, list), R.id.event_title));
        assertEquals("Sep 10, 2030", text(list.getAdapter().getView(1, null, list), R.id.date));

        list.performItemClick(null, 1, 1);
        // next reads the target class from the started intent's component, so the test only learns
        // which screen opened by building it.
        EventHomeActivity home = next(conference);
        assertEquals("MeUserConf London @ London", text(home.getWindow().getDecorView(), R.id.event_name));

        EventActivity webinars = open(EventActivity.class, new Intent().putExtra("id", "1002"));
        ((ListView) webinars.findViewById(R.id.list_lv)).performItemClick(null, 0, 0);
        WebinarDetailActivity webinar = next(webinars);
        // View.findViewById checks the view itself first, so passing the title view together with
        // its own id reads that view's text.
        assertEquals("Offline Sync for Mobile Apps", text(webinar.findViewById(R.id.title), R.id.title));
    }

    @Test
    public void webinarDetailShowsTheAgendaStepsThroughItAndRegisters() throws Exception {
        loadConference();
        WebinarDetailActivity webinar = open(WebinarDetailActivity.class,
                new Intent().putExtra("eventId", "2001").putExtra("agendaId", "4001"));
        // The date and the time range share one label, split by a newline.
        assertEquals("Feb 18, 2030\n04:00 PM - 04:45 PM", text(webinar.findViewById(R.id.date), R.id.date));
        assertEquals("Amara Okafor", text(webinar.findViewById(R.id.speakerName), R.id.speakerName));
        assertEquals("How the app keeps its data on the device and refreshes it from the server.",
                text(webinar.findViewById(R.id.description), R.id.description));
        webinar.findViewById(R.id.accessPresentation).performClick();
        assertEquals("https://attend.zoho.com/pk-webinar-offline-sync", shadowOf(webinar).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, webinar.findViewById(R.id.videoContainer).getVisibility());
        assertTrue(shadowOf((WebView) webinar.findViewById(R.id.player)).getLastLoadData().data.contains("/embed/Wb0ffl1neSy?"));
        webinar.findViewById(R.id.container).performClick();
        assertEquals("http://www.youtube.com/watch?v=Wb0ffl1neSy", shadowOf(webinar).getNextStartedActivity().getDataString());

        // The first agenda item offers no previous step, so the button has no listener.
        assertFalse(webinar.findViewById(R.id.previous).hasOnClickListeners());
        webinar.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Questions and Answers", text(webinar.findViewById(R.id.title), R.id.title));
        assertEquals("", text(webinar.findViewById(R.id.speakerName), R.id.speakerName));
        // The second item has no speaker or description, so the details block, the presentation
        // button and the video are all hidden. Being the last item, it also loses its next
        // listener.
        assertEquals(View.GONE, webinar.findViewById(R.id.details).getVisibility());
        assertEquals(View.GONE, webinar.findViewById(R.id.accessPresentation).getVisibility());
        assertEquals(View.GONE, webinar.findViewById(R.id.videoContainer).getVisibility());
        assertFalse(webinar.findViewById(R.id.next).hasOnClickListeners());
        assertTrue(webinar.findViewById(R.id.previous).hasOnClickListeners());
        // stepping back loads the first item's video once, not again on each layout
        webinar.findViewById(R.id.previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView player = (WebView) webinar.findViewById(R.id.player);
        ShadowWebView.LoadData video = shadowOf(player).getLastLoadData();
        assertTrue(video.data.contains("/embed/Wb0ffl1neSy?"));
        player.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame fails if the relayout calls loadData again, because each call records a new
        // LoadData object.
        assertSame(video, shadowOf(player).getLastLoadData());

        webinar.findViewById(R.id.btn_register).performClick();
        // Register opens RegistrationActivity, whose WebView loads the webinar's registration
        // page.
        RegistrationActivity registration = next(webinar);
        assertEquals("https://www.calvodex.com/register/webinar-offline-sync",
                shadowOf((WebView) registration.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void pastEventsAreLeftOutAndACategoryWithOnlyPastOnesShowsNoEvents() throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        // 86400000 ms is one day, so these events start a day before and a day after now. The
        // webinar started 60000 ms, one minute, ago, which checks that even a just-past event is
        // left out.
        event("1", "Past Conference", "Conference", new Date(System.currentTimeMillis() - 86400000L)).save(helper);
        event("2", "Soon Conference", "Conference", new Date(System.currentTimeMillis() + 86400000L)).save(helper);
        event("3", "Past Webinar", "Webinar", new Date(System.currentTimeMillis() - 60000L)).save(helper);

        ListView list = (ListView) open(EventActivity.class, new Intent().putExtra("id", "1001")).findViewById(R.id.list_lv);
        // Four rows remain once the past conference is dropped. The new event starting tomorrow
        // sorts first and the Berlin event last.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Soon Conference", ((Event) list.getAdapter().getItem(0)).getName());
        assertEquals("MeUserConf Berlin", ((Event) list.getAdapter().getItem(3)).getName());

        EventActivity webinars = open(EventActivity.class, new Intent().putExtra("id", "1002"));
        // Once its only event is in the past, the webinar category hides the list and shows the
        // no-events view instead.
        assertEquals(View.GONE, webinars.findViewById(R.id.list_lv).getVisibility());
        assertEquals(View.VISIBLE, webinars.findViewById(R.id.no_events).getVisibility());

        // an upcoming webinar whose agenda is not out yet
        event("4", "Soon Webinar", "Webinar", new Date(System.currentTimeMillis() + 86400000L)).save(helper);
        webinars = open(EventActivity.class, new Intent().putExtra("id", "1002"));
        ((ListView) webinars.findViewById(R.id.list_lv)).performItemClick(null, 0, 0);
        assertEquals("The agenda will be updated shortly.", ShadowToast.getTextOfLatestToast());
    }

    /** Runs the data refresh against the stand-in as the update dialog's yes does. */
    private static void loadConference() throws Exception {
        // create() alone starts the service. The test waits for the first broadcast the service
        // sends, then answers with start_process set to true, in that order, and treats the
        // refresh as done once the service has stopped itself.
        ShadowService service = shadowOf(Robolectric.buildService(DataLoaderService.class).create().get());
        ServerSupport.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.calvodex.meuserconf.dataLoaderService.client.broadcast").putExtra("start_process", true));
        ServerSupport.waitFor(service::isStoppedBySelf);
    }

    /**
     * The end date is set equal to the start date, so a single time decides whether the event
     * counts as past or upcoming.
     */
    private static Event event(String id, String name, String category, Date start) {
        Event event = new Event();
        event.setID(id);
        event.setName(name);
        event.setCategoryName(category);
        event.setStartDate(start);
        event.setEndDate(start);
        return event;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass writes the component into the caller's intent, so a bare Intent is targeted at
        // the class. setup() runs the lifecycle up to a visible, resumed activity.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns, so each call follows the next
        // launch in turn. An intent with no component would fail on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
