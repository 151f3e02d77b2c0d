package com.calvodex.meuserconf.data;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the database bundled in the assets (databases/meuserconf.db, data version 1) in place when
 * the app has no database file yet. An existing file is left as it is.
 */
public class DatabaseInitializer {

    private static final String DATABASE_NAME = "meuserconf.db";
    private static final String ASSET_PATH = "databases/" + DATABASE_NAME;

    private Context context;

    public DatabaseInitializer(Context context) {
        this.context = context;
    }

    /**
     * Copies the bundled database to the app's database path unless a file is already there.
     */
    public void createDatabase() throws IOException {
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        if (dbFile.exists()) {
            return;
        }
        File parent = dbFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = context.getAssets().open(ASSET_PATH);
        OutputStream out = new FileOutputStream(dbFile);
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Nothing stays open after createDatabase, so there is nothing to release.
     */
    public void close() {
    }
}
