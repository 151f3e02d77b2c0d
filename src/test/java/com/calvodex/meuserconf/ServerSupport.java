package com.calvodex.meuserconf;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import com.calvodex.meuserconf.utils.MeUserConfRestClient;
import com.loopj.android.http.AsyncHttpClient;

import standin.DataServer;

/**
 * Starts the data server stand-in once per test JVM, on a free loopback port and a copy of its data
 * files, and points the REST client's server setting at it.
 */
public final class ServerSupport {
    private static DataServer server;
    private static File data;

    private ServerSupport() {
    }

    public static synchronized void start() throws Exception {
        if (server == null) {
            data = Files.createTempDirectory("meuserconf-data").toFile();
            reset();
            server = DataServer.start(0, data);
            System.setProperty("meuserconf.server", "http://127.0.0.1:" + server.port());
            // android-async-http keeps one HttpContext for all of a client's requests, so a request
            // running beside another now and then takes up the other's released connection and fails
            // ("Connection has been shut down"). The tests send the app's requests one at a time.
            Field asyncClient = MeUserConfRestClient.class.getDeclaredField("asyncClient");
            asyncClient.setAccessible(true);
            ((AsyncHttpClient) asyncClient.get(null)).setThreadPool(Executors.newSingleThreadExecutor());
        }
    }

    /** Puts the stand-in's data files back as the repository holds them. */
    public static void reset() throws IOException {
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath(), REPLACE_EXISTING);
        }
    }

    /** The data file of one form, e.g. "Notify_Users". */
    public static File data(String form) {
        return new File(data, form + ".json");
    }

    /**
     * Idles the main looper until the condition holds: answers of the background HTTP client and
     * broadcasts arrive as messages to it. Fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
