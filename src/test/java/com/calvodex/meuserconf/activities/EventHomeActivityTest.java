/*
 * Exercises the event home screen for events 2002 and 2003, opened under category 1001: its name,
 * date, tab rows and venue, and where each tab and button leads. shown flattens the container's
 * rows into a string joined by "|", and tabs cuts that string after the last "|" to drop the
 * venue. window stores a new open period for one event option before the screen is built, and
 * installMaps registers the maps package with the shadow package manager so the directions button
 * finds it.
 */
package com.calvodex.meuserconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvodex.meuserconf.AppTest;
import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.data.DatabaseHelper;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.models.EventOptions;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EventHomeActivityTest extends AppTest {

    /**
     * One day in milliseconds, used to place an option's window relative to now.
     */
    private static final long DAY = 86400000L;

    @Test
    public void showsTheEventWithItsTabsAndVenueAndOpensEachPage() throws Exception {
        EventHomeActivity home = home("2003");
        assertEquals("MeUserConf London @ London", text(home, R.id.event_name));
        assertEquals("Sep 10, 2030", text(home, R.id.event_date));
        // The rows are separator, Agenda, separator, one-on-one session, separator and venue,
        // which gives six rows joined by five "|" marks.
        assertEquals("|Agenda||1 : 1 session||Riverside Hall, 25 Example Road, London SE1 7PB", shown(home));

        home.findViewById(R.id.register).performClick();
        assertEquals("https://www.calvodex.com/register/london-2030", loadedUrl(next(home)));
        home.findViewById(R.id.get_directions).performClick();
        // Before the maps package is installed, the directions button only shows this toast and
        // starts nothing.
        assertEquals("Google Maps app note found", ShadowToast.getTextOfLatestToast());
        installMaps(home);
        home.findViewById(R.id.get_directions).performClick();
        Intent maps = shadowOf(home).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        // The navigation query is built from the venue's address text.
        assertEquals("google.navigation:q=Riverside Hall, 25 Example Road, London SE1 7PB", maps.getDataString());

        ViewGroup container = (ViewGroup) home.findViewById(R.id.container);
        // By the row order shown above, child 1 is the Agenda tab and child 3 is the one-on-one
        // tab.
        container.getChildAt(1).performClick();
        AgendaListActivity agenda = next(home);
        // The agenda list for event 2003 holds 16 rows, the same rows the agenda list test splits
        // into its three day headers.
        assertEquals(16, ((StickyListHeadersListView) agenda.findViewById(R.id.agenda_list)).getAdapter().getCount());
        container.getChildAt(3).performClick();
        assertEquals("https://www.calvodex.com/one-on-one/london-2030", loadedUrl(next(home)));
    }

    @Test
    public void anOptionTabShowsOnlyInsideItsFromToWindowAndACustomOneOpensItsPage() throws Exception {
        // A window that ended yesterday and one that opens tomorrow both leave out the Call for
        // Papers tab. Either way only Agenda remains, followed by the separators.
        assertEquals("|Agenda|||", tabs(window(-2 * DAY, -DAY)));
        assertEquals("|Agenda|||", tabs(window(DAY, 2 * DAY)));

        // A window from yesterday to tomorrow includes now, so the tab appears as child 3.
        EventHomeActivity home = window(-DAY, DAY);
        assertEquals("|Agenda||Call for Papers||", tabs(home));
        ((ViewGroup) home.findViewById(R.id.container)).getChildAt(3).performClick();
        WebViewActivity page = next(home);
        assertEquals("https://www.calvodex.com/call-for-papers", loadedUrl(page));
        assertEquals("Call for Papers", ((TextView) page.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText());
    }

    @Test
    public void anEventThatIsOverCannotRegisterAndDirectionsUseItsCoordinates() throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        Event dallas = helper.getEventDao().queryForEq("id", "2002").get(0);
        // The flag is saved before the home screen is built, since the screen reads the event when
        // it is created.
        dallas.setIsOver(true);
        dallas.save(helper);

        EventHomeActivity home = home("2002");
        assertEquals("The Event is over", text(home, R.id.register));
        // When the event is over, the register label changes to a notice and the button gets no
        // click listener.
        assertFalse(home.findViewById(R.id.register).hasOnClickListeners());
        installMaps(home);
        home.findViewById(R.id.get_directions).performClick();
        // For this event the query is a latitude,longitude pair instead of address text.
        assertEquals("google.navigation:q=32.7767,-96.7970", shadowOf(home).getNextStartedActivity().getDataString());
    }

    /** Dallas with its "Call for Papers" option open from now + from to now + to. */
    private static EventHomeActivity window(long from, long to) {
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        // Option 3004 belongs to event 2002 and is saved before home("2002") builds the screen, so
        // the screen reads the new window.
        EventOptions option = helper.getEventOptionDao().queryForEq("id", "3004").get(0);
        option.setFrom(new Date(System.currentTimeMillis() + from));
        option.setTo(new Date(System.currentTimeMillis() + to));
        option.save(helper);
        return home("2002");
    }

    private static EventHomeActivity home(String eventId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventHomeActivity.class)
                .putExtra("eventId", eventId).putExtra("categoryId", "1001");
        return Robolectric.buildActivity(EventHomeActivity.class, intent).setup().get();
    }

    /** The container's rows: "" for a separator, a tab's title, the venue's detail. */
    private static String shown(Activity home) {
        StringBuilder rows = new StringBuilder();
        ViewGroup container = (ViewGroup) home.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            // Tab rows give their tab_title and other rows their venue_detail. A separator has
            // neither, so findViewById returns null and the row adds an empty string.
            TextView title = (TextView) row.findViewById(row.getId() == R.id.tab_item_root ? R.id.tab_title : R.id.venue_detail);
            rows.append(i > 0 ? "|" : "").append(title == null ? "" : title.getText());
        }
        return rows.toString();
    }

    private static String tabs(Activity home) {
        String rows = shown(home);
        // The text after the last "|" is the venue row. For "|Agenda||Call for Papers||X" this
        // returns "|Agenda||Call for Papers||".
        return rows.substring(0, rows.lastIndexOf('|') + 1);
    }

    private static void installMaps(Activity activity) {
        // The package info carries an ApplicationInfo with the same package name, and
        // installPackage on the shadow package manager then makes the maps package appear
        // installed for lookups.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(activity.getPackageManager()).installPackage(maps);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The unchecked cast trusts the caller's expected type. A mismatch surfaces only as a
        // ClassCastException where the result is assigned.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String loadedUrl(Activity page) {
        // Every page opened here is expected to show a WebView with id webView, and the result is
        // the last URL loaded into it.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
