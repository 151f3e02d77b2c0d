/*
 * Exercises the notification list and message screens against the server reached through
 * ServerSupport. The list syncs from the server, shows rows newest first and merges them with
 * stored rows, and a tap marks a row read and opens its subject screen. Tests treat the loading
 * view turning GONE as the end of a sync. Helpers save and query rows through DatabaseHelper and
 * read text and URL spans off views.
 */
package com.calvodex.meuserconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvodex.meuserconf.AppTest;
import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.ServerSupport;
import com.calvodex.meuserconf.data.DatabaseHelper;
import com.calvodex.meuserconf.models.Notification;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Test;
import org.ocpsoft.prettytime.PrettyTime;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotificationActivityTest extends AppTest {

    @After
    public void resetServer() throws Exception {
        // Runs after every test, since one test rewrites and then deletes the server's
        // notification data file.
        ServerSupport.reset();
    }

    @Test
    public void fetchesTheServersNotificationsNewestFirstAndATapOpensOneMarkedRead() throws Exception {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.notificationListView);
        // The sync is not finished when setup returns, so the test blocks here before reading the
        // list.
        waitForSync(activity);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyNotificationTV).getVisibility());
        // Three rows. The assertions below place 5003 at index 0 and the row saved as 5001 in the
        // other test at index 2.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("New webinar announced", text(row, R.id.notification_title));
        // The expected relative time comes from PrettyTime as well, so the assertion holds however
        // long ago that fixed instant is.
        assertEquals(new PrettyTime().format(new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").parse("01-Dec-2026 08:00:00")),
                text(row, R.id.notification_time));
        assertEquals("London registration is open", text(list.getAdapter().getView(1, null, list), R.id.notification_title));
        assertEquals("Welcome to MeUserConf", text(list.getAdapter().getView(2, null, list), R.id.notification_title));

        // Clicking row 0 marks only 5003 read (5002 stays unread) and starts the subject screen
        // with its subject as an extra.
        shadowOf(list).performItemClick(0);
        assertTrue(stored(activity.getHelper(), "5003").isRead());
        assertFalse(stored(activity.getHelper(), "5002").isRead());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationSubjectActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("New webinar announced", opened.getStringExtra("notificationSubject"));
    }

    @Test
    public void theTappedMessageShowsUnderItsSubjectWithLiveLinks() {
        DatabaseHelper helper = helper();
        // The row is saved and the network cut before setup, so the first list item is this saved
        // row.
        save(helper, "7001", "Venue changed", "The new venue is on https://www.calvodex.com/venue today.", false, new Date());
        offline();
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        shadowOf((ListView) list.findViewById(R.id.notificationListView)).performItemClick(0);

        // The intent the list started is replayed into a new activity, carrying the subject and
        // message extras the way a real tap would.
        NotificationSubjectActivity activity = Robolectric.buildActivity(NotificationSubjectActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Venue changed", text(activity.getSupportActionBar().getCustomView(), R.id.title));
        TextView message = (TextView) activity.findViewById(R.id.messageTV);
        assertEquals("The new venue is on https://www.calvodex.com/venue today.", message.getText().toString());
        // Even the plain-text message gets a URLSpan over its web address.
        assertEquals("https://www.calvodex.com/venue", links(message)[0].getURL());
    }

    @Test
    public void htmlMessagesAreRenderedWithTheirLinksAndPlainOnesKeepTheirText() {
        String html = "Registration for <b>London</b> is open. <a href=\"https://www.calvodex.com/register\">Register here</a>";
        // With isHtml true the markup is rendered: the bold tag leaves no text, and the anchor
        // becomes a single URLSpan with its href.
        TextView message = subject(html, true);
        assertEquals("Registration for London is open. Register here", message.getText().toString());
        assertEquals(1, links(message).length);
        assertEquals("https://www.calvodex.com/register", links(message)[0].getURL());

        // With isHtml false the same string is shown as is, tags included.
        assertEquals(html, subject(html, false).getText().toString());
    }

    @Test
    public void syncsKeepReadStateAddNewOnesUnreadAndPruneDroppedOnes() throws Exception {
        DatabaseHelper helper = helper();
        Date before = new Date(System.currentTimeMillis() - 60000);
        // Both rows are stored as read. The assertions after the sync show 5001 is on the server
        // and 4000 is not.
        save(helper, "5001", "Old subject", "Old message", true, before);
        save(helper, "4000", "Dropped by the server", "Gone", true, before);

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        waitForSync(activity);
        // After the sync, 4000 is pruned, 5001 keeps its read flag but takes the server's subject,
        // and 5002 and 5003 arrive unread.
        assertEquals(3, helper.getNotificationDao().countOf());
        assertTrue(helper.getNotificationDao().queryForEq("notificationId", "4000").isEmpty());
        assertTrue(stored(helper, "5001").isRead());
        assertEquals("Welcome to MeUserConf", stored(helper, "5001").getSubject());
        assertFalse(stored(helper, "5002").isRead());
        assertFalse(stored(helper, "5003").isRead());

        // An empty JSON array from the server removes every stored row and swaps the list for the
        // empty text.
        Files.write(ServerSupport.data("Notify_Users").toPath(), "[]".getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitForSync(activity);
        assertEquals(0, helper.getNotificationDao().countOf());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyNotificationTV).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.notificationListView).getVisibility());

        // a JSON error body, as for a timeout, ends the loading too
        Files.delete(ServerSupport.data("Notify_Users").toPath());
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Checked right after the click, this proves the refresh really started a load before
        // waitForSync sees it end.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notificationLoadingView).getVisibility());
        waitForSync(activity);

        offline();
        // An offline refresh only toasts; the loader is expected to stay GONE.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals("No Internet Connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.notificationLoadingView).getVisibility());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void theServersEnglishTimesAreReadOnADeviceInAnotherLanguage() throws Exception {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        waitForSync(activity);
        // Under de-rDE the stored date must equal an English-locale parse of the server's string,
        // so a month name such as Dec still parses.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).parse("01-Dec-2026 08:00:00"),
                stored(activity.getHelper(), "5003").getReceivedDate());
    }

    private static void waitForSync(NotificationActivity activity) throws InterruptedException {
        // The view is looked up once and captured by the polling lambda.
        View loader = activity.findViewById(R.id.notificationLoadingView);
        ServerSupport.waitFor(() -> loader.getVisibility() == View.GONE);
    }

    private static TextView subject(String message, boolean html) {
        // Builds the intent the list would send; isHtml chooses between rendered markup and plain
        // text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationSubjectActivity.class)
                .putExtra("notificationSubject", "London").putExtra("notificationMessage", message).putExtra("isHtml", html);
        return (TextView) Robolectric.buildActivity(NotificationSubjectActivity.class, intent).setup().get().findViewById(R.id.messageTV);
    }

    private static URLSpan[] links(TextView view) {
        // Assumes the TextView holds a Spanned; a plain String would make the cast throw
        // ClassCastException.
        return ((Spanned) view.getText()).getSpans(0, view.getText().length(), URLSpan.class);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static DatabaseHelper helper() {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
    }

    private static void save(DatabaseHelper helper, String id, String subject, String message, boolean read, Date updated) {
        Notification notification = new Notification();
        notification.setNotificationId(id);
        notification.setSubject(subject);
        notification.setMessage(message);
        notification.setRead(read);
        notification.setReceivedDate(updated);
        // Received and last-updated dates are both set to the given date.
        notification.setLastUpdated(updated);
        notification.save(helper);
    }

    private static Notification stored(DatabaseHelper helper, String id) {
        List<Notification> rows = helper.getNotificationDao().queryForEq("notificationId", id);
        // Fails unless exactly one row has the id, which catches duplicates as well as missing
        // rows.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }
}
