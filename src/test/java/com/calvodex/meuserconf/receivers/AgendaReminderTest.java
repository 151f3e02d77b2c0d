/*
 * Checks the reminder for a personal agenda: saving one through PrefUtil sets an alarm ten minutes
 * before its start, and the fired alarm starts PersonalAgendaService, which posts a notification
 * that opens AgendaActivity. Deleting one of two saved agendas cancels only its own alarm. Agendas
 * are read from the database by id and saved under event "2003".
 */
package com.calvodex.meuserconf.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.calvodex.meuserconf.AppTest;
import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.activities.AgendaActivity;
import com.calvodex.meuserconf.activities.AgendaActivityTest;
import com.calvodex.meuserconf.data.DatabaseHelper;
import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.services.PersonalAgendaService;
import com.calvodex.meuserconf.utils.PrefUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * Registers the two shadows from AgendaActivityTest, as this class also starts AgendaActivity
 * through AgendaActivityTest.start.
 */
@Config(shadows = {AgendaActivityTest.RealTabHost.class, AgendaActivityTest.RealTabSpec.class})
public class AgendaReminderTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theReminderOpensTheAgendaAtItsDayAndPage() throws Exception {
        Agenda closing = save("4216");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The alarm time is the start time less 600000 ms, so a 09:00 start fires at 08:50.
        assertEquals(closing.getStartTime().getTime() - 10 * 60 * 1000, alarm.getTriggerAtMs());
        // Sending the PendingIntent does what the alarm would do; idling the main looper delivers
        // it, after which the receiver must have started PersonalAgendaService.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PersonalAgendaService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on this thread, so the notification already exists
        // when the next line reads it.
        Robolectric.buildIntentService(PersonalAgendaService.class, started).handleIntent();

        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Agenda about to start", shadowOf(posted).getContentText());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(AgendaActivity.class.getName(), open.getComponent().getClassName());
        // The tap intent carries the event id that save passed in.
        assertEquals("2003", open.getStringExtra("eventID"));
        AgendaActivity activity = AgendaActivityTest.start(open);
        assertEquals(Color.parseColor("#8E24AA"), ((ColorDrawable) activity.findViewById(R.id.right).getBackground()).getColor());
        // Page 2 of the pager is expected for agenda 4216.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.agenda_list_view_item)).getCurrentItem());
    }

    @Test
    public void eachSavedAgendaHasItsAlarmAndDeletingCancelsIt() throws Exception {
        Agenda welcome = save("4201");
        Agenda closing = save("4216");
        assertEquals(2, alarms().getScheduledAlarms().size());

        // These are the same arguments that saved agenda 4201, so only that agenda's alarm may be
        // cancelled.
        new PrefUtil(context).deletePersonalAgenda(context, "4201", welcome.getStartTime(), welcome.getKey(), "2003");

        List<ShadowAlarmManager.ScheduledAlarm> left = alarms().getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(closing.getStartTime().getTime() - 10 * 60 * 1000, left.get(0).getTriggerAtMs());
        // The alarm that is left holds the "date" extra of agenda 4216.
        assertEquals("Sep 12", shadowOf(left.get(0).operation).getSavedIntent().getStringExtra("date"));
    }

    // Looks up the first agenda with this id and saves it as personal with its start time and key;
    // if no row matches, agenda is null and the next line throws a NullPointerException.
    private Agenda save(String id) throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        Agenda agenda = helper.getAgendaDao().queryBuilder().where().eq("id", id).queryForFirst();
        new PrefUtil(context).savePersonalAgenda(context, id, agenda.getStartTime(), agenda.getKey(), "2003");
        return agenda;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }
}
