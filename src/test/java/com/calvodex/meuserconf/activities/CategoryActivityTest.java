/*
 * Checks the category home screen: it must start under the app's own Application class, list the
 * bundled categories, open the events screen for a clicked category, open notifications and about
 * from its two buttons, and exit only on a quick second back press. The second test changes a
 * category's stored order through the ORMLite DatabaseHelper before building the activity, so the
 * list picks up the new order when it is created.
 */
package com.calvodex.meuserconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calvodex.meuserconf.AppTest;
import com.calvodex.meuserconf.MeUserConfApplication;
import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.data.DatabaseHelper;
import com.calvodex.meuserconf.models.Category;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class CategoryActivityTest extends AppTest {

    @Test
    public void startsFromTheApplicationAndListsTheBundledCategories() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MeUserConfApplication);
        ListView list = (ListView) activity.findViewById(R.id.category_list);
        // With the stored orders left unchanged, exactly two categories appear, Conference first
        // and Webinar second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Conference", ((Category) list.getAdapter().getItem(0)).getCategory_name());
        assertEquals("Webinar", ((Category) list.getAdapter().getItem(1)).getCategory_name());
    }

    @Test
    public void listsByOrderOpensEventsNotificationsAndAboutAndExitsOnTheSecondBackWithin3s() {
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        // queryForEq returns a list, and get(0) throws if no category has that id.
        Category conference = helper.getCategoryDao().queryForEq("id", "1001").get(0);
        // Raising Conference's order to 3 moves it below Webinar, so list position 1 becomes
        // Conference, which the click below relies on.
        conference.setCategory_order(3);
        conference.save(helper);
        // The activity is built only after the save, because the list is filled when the activity
        // is created.
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.category_list);

        list.performItemClick(null, 1, 1);
        Intent events = shadowOf(activity).getNextStartedActivity();
        EventActivity eventActivity = Robolectric.buildActivity(EventActivity.class, events).setup().get();
        // The events screen shows its category name in the title view of the custom action bar
        // view, not in the standard action bar title.
        assertEquals("Conference", ((TextView) eventActivity.getSupportActionBar().getCustomView()
                .findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.notification_btn).performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.settings_btn).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The first back press only shows the toast. Idling three seconds lets that window lapse,
        // so the second press again only warns and leaves the activity running. The third press
        // comes at once and finishes it.
        activity.onBackPressed();
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
