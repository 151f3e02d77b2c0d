package com.calvodex.meuserconf;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the manifest's Application starts for each test, with the REST client
 * pointed at the data server stand-in. Each test gets a new app data folder, so the database helper
 * that ORMLite keeps in a static is dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerSupport.start();
    }

    @After
    public void dropDatabaseHelper() {
        OpenHelperManager.setHelper(null);
    }
}
