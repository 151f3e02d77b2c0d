package com.calvodex.meuserconf.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calvodex.meuserconf.receivers.AgendaBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's own preferences: the data version, the push registration id and the ids of the
 * agendas saved to the personal agenda, each of which has a reminder alarm.
 */
public class PrefUtil {

    private static final String PREFS_NAME = "MeUserConfPrefs";
    private static final String KEY_VERSION = "version";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_PERSONAL_AGENDA = "personal_agenda_ids";
    // the reminder goes off this long before the agenda starts
    private static final long REMINDER_BEFORE_MILLIS = 10 * 60 * 1000;

    private SharedPreferences preferences;

    public PrefUtil(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored data version, or "" when none was stored yet.
     */
    public String getVersion() {
        return preferences.getString(KEY_VERSION, "");
    }

    public void setVersion(String version) {
        preferences.edit().putString(KEY_VERSION, version).commit();
    }

    public void saveGCMRegistrationId(Context context, String registrationId) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_REGISTRATION_ID, registrationId).commit();
    }

    /**
     * The ids of the saved agendas, in no particular order; empty when none are saved.
     */
    public ArrayList<String> getPersonalAgendaIds() {
        return new ArrayList<>(preferences.getStringSet(KEY_PERSONAL_AGENDA, new HashSet<String>()));
    }

    /**
     * Saves the agenda id and sets its reminder 10 minutes before startTime. The reminder opens
     * the event's agenda at the agenda's day and page (key).
     */
    public void savePersonalAgenda(Context context, String id, Date startTime, int key, String eventID) {
        Set<String> ids = new HashSet<>(getPersonalAgendaIds());
        ids.add(id);
        preferences.edit().putStringSet(KEY_PERSONAL_AGENDA, ids).commit();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, startTime.getTime() - REMINDER_BEFORE_MILLIS,
                getReminderIntent(context, id, startTime, key, eventID));
    }

    /**
     * Removes the agenda id and cancels the reminder savePersonalAgenda set for it.
     */
    public void deletePersonalAgenda(Context context, String id, Date startTime, int key, String eventID) {
        Set<String> ids = new HashSet<>(getPersonalAgendaIds());
        ids.remove(id);
        preferences.edit().putStringSet(KEY_PERSONAL_AGENDA, ids).commit();

        PendingIntent reminder = getReminderIntent(context, id, startTime, key, eventID);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(reminder);
        reminder.cancel();
    }

    /**
     * The request code comes from the agenda id, so each agenda has its own alarm and the same id
     * always gives back the same PendingIntent.
     */
    private PendingIntent getReminderIntent(Context context, String id, Date startTime, int key, String eventID) {
        Intent intent = new Intent(context, AgendaBroadcastReceiver.class);
        intent.putExtra("eventID", eventID);
        intent.putExtra("date", new SimpleDateFormat("MMM dd").format(startTime));
        intent.putExtra("page", key);
        return PendingIntent.getBroadcast(context, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
