/*
 * Checks that app start registers a push id only once per version code. The id must reach both the
 * registration preferences and PrefUtil's preferences, and appear in the test data server's Users
 * records. A second start with the same stored version code adds no Users record, while a changed
 * stored version code makes the app register again and get a different id.
 */
package com.calvodex.meuserconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

public class MeUserConfApplicationTest extends AppTest {

    @Test
    public void registersForPushOncePerVersionCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences gcm = app.getSharedPreferences("MeUserConf", Context.MODE_PRIVATE);
        SharedPreferences prefUtil = app.getSharedPreferences("MeUserConfPrefs", Context.MODE_PRIVATE);
        // The Application ran its onCreate when the test began; registration completes through
        // main-looper messages, so waitFor idles the looper until PrefUtil's copy of the id is
        // stored.
        ServerSupport.waitFor(() -> !prefUtil.getString("registration_id", "").isEmpty());
        String id = gcm.getString("registration_id", "");
        assertEquals(24, gcm.getInt("appVersion", 0));
        assertEquals(id, prefUtil.getString("registration_id", ""));
        assertTrue(users().toString().contains(id));

        int count = users().length();
        // Restarts the app with the version code still stored; the sleep and a single idle give
        // any request it sent time to reach the server before the record count is compared.
        app.onCreate();
        Thread.sleep(300);
        ServerSupport.waitFor(() -> true);
        assertEquals(count, users().length());

        // an ID stored under another version code is registered again
        gcm.edit().putInt("appVersion", 23).commit();
        app.onCreate();
        // The stored version code returning to 24 marks that the forced registration has finished.
        ServerSupport.waitFor(() -> gcm.getInt("appVersion", 0) == 24);
        assertNotEquals(id, gcm.getString("registration_id", ""));
    }

    /** The Users records the data server stand-in holds. */
    private static JSONArray users() throws Exception {
        // The server keeps each form's records as a JSON array in its data folder.
        return new JSONArray(new String(Files.readAllBytes(ServerSupport.data("Users").toPath()), "UTF-8"));
    }
}
