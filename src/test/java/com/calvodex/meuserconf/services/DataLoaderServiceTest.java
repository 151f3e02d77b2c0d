/*
 * Tests DataLoaderService against the local data server. When the server's Config version differs
 * from the stored one, the service shows a dialog over the open screen. Once that dialog is
 * accepted, the service loads events, options and agendas, stores the new version, stops itself
 * and sends the screen back to CategoryActivity. A first run's empty stored version counts as "1",
 * and dates are read correctly on a German-locale device. Each test waits for the service to stop
 * itself before it checks the database.
 */
package com.calvodex.meuserconf.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.calvodex.meuserconf.AppTest;
import com.calvodex.meuserconf.ServerSupport;
import com.calvodex.meuserconf.activities.CategoryActivity;
import com.calvodex.meuserconf.activities.ProgressDialogActivity;
import com.calvodex.meuserconf.data.DatabaseHelper;
import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.utils.PrefUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DataLoaderServiceTest extends AppTest {

    @After
    public void resetServer() throws Exception {
        // Runs after every test, including the one that overwrites the server's Config file.
        ServerSupport.reset();
    }

    @Test
    public void newServerVersionAsksThenLoadsEverythingAndReturnsToCategories() throws Exception {
        // a screen that was paused and resumed still asks once
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().pause().resume().get();
        // Creating the service starts the version check, but the dialog appears later, so the test
        // waits for it.
        ShadowService service = shadowOf(Robolectric.buildService(DataLoaderService.class).create().get());
        ServerSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Only one dialog is shown despite the pause and resume above.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerSupport.waitFor(service::isStoppedBySelf);
        // Runs the UI work still queued on the main thread before the screen's state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2", new PrefUtil(screen).getVersion());
        assertTrue(screen.isFinishing());
        // CategoryActivity is started with FLAG_ACTIVITY_REORDER_TO_FRONT, so a running instance
        // is brought forward instead of a new one being created; ProgressDialogActivity is started
        // as well.
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertEquals(ProgressDialogActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        DatabaseHelper db = screen.getHelper();
        assertEquals(3, db.getEventDao().countOf());
        assertEquals("Blog", db.getEventOptionDao().queryForEq("id", "3003").get(0).getDisplayName());
        // rows the server no longer has are gone: the old Berlin event and its agendas
        assertTrue(db.getEventDao().queryForEq("id", "2009").isEmpty());
        assertTrue(db.getAgendaDao().queryForEq("event", "MeUserConf Berlin").isEmpty());
        // keys restart each day; a track "2" item shares the key of the track "1" item before it
        assertEquals(2, agenda(db, "4204").getKey());
        assertEquals(2, agenda(db, "4205").getKey());
        assertEquals(3, agenda(db, "4206").getKey());
        assertEquals(0, agenda(db, "4207").getKey());
        assertEquals("Sep 11", agenda(db, "4207").getAgendaDate());
        // Speaker ids are stored joined with commas.
        assertEquals("201,202", agenda(db, "4207").getSpeakers());
    }

    @Test
    public void firstRunCountsAsVersionOneAndStopsWhenTheServerHasIt() throws Exception {
        // Makes the server report version 1, the same version that a first run counts as.
        Files.write(ServerSupport.data("Config").toPath(), "[{\"Version\":\"1\"}]".getBytes("UTF-8"));
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        assertEquals("", new PrefUtil(screen).getVersion());

        ShadowService service = shadowOf(Robolectric.buildService(DataLoaderService.class).create().get());
        ServerSupport.waitFor(service::isStoppedBySelf);

        assertEquals("1", new PrefUtil(screen).getVersion());
        // The versions are equal, so no dialog is shown and the service stops by itself.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(3, screen.getHelper().getEventDao().countOf());
        // Event 2009 is still present, unlike after the update in the first test, which removes
        // it.
        assertEquals("MeUserConf Berlin", screen.getHelper().getEventDao().queryForEq("id", "2009").get(0).getName());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void theServersEnglishDatesAreReadOnADeviceInAnotherLanguage() throws Exception {
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        ShadowService service = shadowOf(Robolectric.buildService(DataLoaderService.class).create().get());
        ServerSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerSupport.waitFor(service::isStoppedBySelf);

        // Expected values are parsed with Locale.ENGLISH in the default time zone, such as
        // "11-Sep-2030 09:00:00" for agenda 4207.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse("10-Sep-2030"),
                screen.getHelper().getEventDao().queryForEq("id", "2003").get(0).getStartDate());
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).parse("11-Sep-2030 09:00:00"),
                agenda(screen.getHelper(), "4207").getStartTime());
    }

    /**
     * Returns the first agenda with this id; get(0) throws IndexOutOfBoundsException when no row
     * matches.
     */
    private static Agenda agenda(DatabaseHelper db, String id) {
        return db.getAgendaDao().queryForEq("id", id).get(0);
    }
}
