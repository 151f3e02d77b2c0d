/*
 * Drives the main event-list screen through Robolectric. Each test builds the activity, reads
 * pages off its ViewPager and checks the text, started intents, dialogs and toasts that result.
 * The helpers at the bottom show a page by position, read a TextView, count stored notifications,
 * build dates from today's midnight, save events through the app's DatabaseHelper, and clear the
 * shadowed network. Tests that seed events or go offline do so before building the activity.
 */
package com.calvodex.meuserconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

public class MainActivityMETest extends AppTest {
    /**
     * Package of the companion app. It is used as the market details id and as the package the
     * launcher intent is resolved for.
     */
    private static final String PIT_STOP = "com.zoho.mepitstop";

    @Test
    public void pagesTheStoredEventsAndOpensTheTappedEventsAgenda() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the next
        // assertion can already see services started on the way.
        MainActivityME activity = Robolectric.buildActivity(MainActivityME.class).setup().get();

        // getNextStartedService pops the earliest recorded service start, so the data loader must
        // be the first service the activity starts.
        assertEquals(DataLoaderService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Three pages exist before this test adds any events; the next test adds three and expects
        // six.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.currentDot).getVisibility());
        View page = page(pager, 0, "MeUserConf Dallas");
        assertEquals("May 20, 2030", text(page, R.id.date));
        assertEquals("Dallas, Texas", text(page, R.id.tvEventAddress));
        // The tap goes on the event name view, and the event id reaches the agenda as the eventID
        // string extra.
        page.findViewById(R.id.tvEventName).performClick();
        Intent agenda = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgendaActivity.class.getName(), agenda.getComponent().getClassName());
        assertEquals("2002", agenda.getStringExtra("eventID"));

        // the stand-in's App_Version 30 is above the manifest's versionCode 24; its notifications are stored
        final DatabaseHelper helper = activity.getHelper();
        // The dialog and the stored rows appear asynchronously, so the test polls until both hold.
        // count() rethrows DAO exceptions as an unchecked AssertionError, so it can be called
        // inside the lambda.
        ServerSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && count(helper) == 3);
        assertEquals("Update Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void eachPageTellsTodayOverOrTheDates() throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        // Starts and ends on the current day, so the page should say it is today instead of
        // showing dates.
        event(helper, "1", "Today Conf", days(0), days(0));
        // Ended two days ago; the assertions expect it on the last page, after every event still
        // to come.
        event(helper, "2", "Past Conf", days(-3), days(-2));
        Calendar march = Calendar.getInstance();
        // set() with hour, minute and second leaves milliseconds as they were. Adding three days
        // crosses the month end, so the expected text names both months.
        march.set(2031, Calendar.MARCH, 30, 0, 0, 0);
        Date start = march.getTime();
        march.add(Calendar.DAY_OF_YEAR, 3);
        event(helper, "3", "Spring Conf", start, march.getTime());
        // Done before the build, so setup already sees no active network.
        offline();

        MainActivityME activity = Robolectric.buildActivity(MainActivityME.class).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Six pages: the three saved here plus the three seen in the first test. The assertions
        // fix the order: today's event at 0, later ones by start, and the past one at 5.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("The Event is Today", text(page(pager, 0, "Today Conf"), R.id.date));
        assertEquals("September 10-12, 2030", text(page(pager, 2, "MeUserConf London"), R.id.date));
        assertEquals("March 30, 2031 - Apr 02, 2031", text(page(pager, 4, "Spring Conf"), R.id.date));
        assertEquals("The Event is Over", text(page(pager, 5, "Past Conf"), R.id.date));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void theDatesStayInEnglishOnADeviceInAnotherLanguage() throws Exception {
        offline();
        // With de-rDE the default locale is German, yet the expected date keeps its English month
        // name.
        ViewPager pager = (ViewPager) Robolectric.buildActivity(MainActivityME.class).setup().get().findViewById(R.id.pager);
        assertEquals("May 20, 2030", text(page(pager, 0, "MeUserConf Dallas"), R.id.date));
    }

    @Test
    public void thePitStopBarOpensTheCompanionTheStoreDialogOrTheToast() {
        MainActivityME activity = Robolectric.buildActivity(MainActivityME.class).setup().get();
        View bar = activity.findViewById(R.id.pitStopIcon);

        // The companion is not installed, so the first tap shows an install dialog.
        bar.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App Install", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the button click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + PIT_STOP, shadowOf(activity).getNextStartedActivity().getDataString());
        // without a store app, Open does nothing
        bar.performClick();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // and no store is registered. It is switched off again so that later starts are only
        // recorded.
        shadowOf(activity.getApplication()).checkActivities(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity.getApplication()).checkActivities(false);

        // Offline and still not installed, the tap shows a toast instead of the dialog.
        offline();
        bar.performClick();
        assertEquals("No Internet Connection.", ShadowToast.getTextOfLatestToast());

        // Installing the package and a launcher ResolveInfo for a MAIN/LAUNCHER intent bound to it
        // gives the activity a launch target. The next tap starts the companion even though the
        // network is still off.
        PackageInfo info = new PackageInfo();
        info.packageName = PIT_STOP;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = PIT_STOP;
        launcher.activityInfo.name = PIT_STOP + ".Home";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PIT_STOP), launcher);
        bar.performClick();
        Intent companion = shadowOf(activity).getNextStartedActivity();
        assertNotNull(companion);
        assertEquals(PIT_STOP, companion.getComponent().getPackageName());
    }

    /** Shows the page at the position and returns it, checked by the event's name. */
    private static View page(ViewPager pager, int position, String name) {
        // Passing false switches pages without animation, and idling lets the pager lay out. The
        // pager holds neighbouring pages as children too, so the match is by event name, not by
        // child index.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (name.equals(text(page, R.id.tvEventName))) {
                return page;
            }
        }
        // The test fails here when no child page shows the name; null is never returned.
        throw new AssertionError("no page of " + name);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static long count(DatabaseHelper helper) {
        try {
            return helper.getNotificationDao().countOf();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Date days(int offset) {
        // Hour and minute are zeroed but seconds and milliseconds are kept. For example, offset -3
        // gives three days before today at 00:00.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.add(Calendar.DAY_OF_YEAR, offset);
        return day.getTime();
    }

    /**
     * City, region and colour are fixed. Only the id, name and dates vary between the events these
     * tests save.
     */
    private static void event(DatabaseHelper helper, String id, String name, Date start, Date end) {
        Event event = new Event();
        event.setID(id);
        event.setName(name);
        event.setCity("Town");
        event.setRegion("Shire");
        event.setPrimaryColor("#123456");
        event.setStartDate(start);
        event.setEndDate(end);
        event.save(helper);
    }

    private static void offline() {
        // Clearing the active NetworkInfo takes the shadowed ConnectivityManager offline for the
        // rest of the test.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
