package com.calvodex.meuserconf.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.models.Category;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.models.EventOptions;
import com.calvodex.meuserconf.models.Notification;
import com.calvodex.meuserconf.models.Speaker;
import com.calvodex.meuserconf.utils.PrefUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * Database helper class to manage the creation and upgrading of your database. This class also
 * provides the DAOs used by the other classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "meuserconf.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 6;


    // cached DAOs, created on first use
    private RuntimeExceptionDao<Notification, Integer> notificationDao = null;
    private RuntimeExceptionDao<Event, Integer> eventDao = null;
    private RuntimeExceptionDao<Agenda, Integer> agendaDao = null;
    private RuntimeExceptionDao<Speaker, Integer> speakerDao = null;
    private RuntimeExceptionDao<Category, Integer> categoryDao = null;
    private RuntimeExceptionDao<EventOptions, Integer> eventOptionDao = null;
    private Context context;




    /**
     * Deletes an existing database file whose stored version is older than DATABASE_VERSION. It
     * then runs DatabaseInitializer. The context field is set only at the end, after both steps.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);

        // drop a database left behind by an older schema version
        List<String> dbNames = Arrays.asList(context.databaseList());
        if (dbNames.contains(DATABASE_NAME)) {
            SQLiteDatabase db = null;
            try {
                // If the file cannot be opened, openDatabase throws and db stays null. The
                // exception then leaves the constructor, and the version check and initializer are
                // skipped.
                db = SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_NAME).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            } finally {
                if (db != null) {
                    try {

                        // getVersion() reads the version stored in the file. For example, a file
                        // stored at version 5 is deleted, and one at 6 is kept.
                        if (db.getVersion() < DATABASE_VERSION) {
                            context.deleteDatabase(DATABASE_NAME);
                        }
                    } finally {
                        if (db != null)
                            db.close();
                    }
                }
            }
        }

        // An IOException from the initializer is only printed, and construction still finishes.
        DatabaseInitializer initializer = new DatabaseInitializer(context);
        try {
            initializer.createDatabase();
            initializer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // onUpgrade passes this field to PrefUtil, so it must be set before anything opens the
        // database through this helper.
        this.context = context;


    }

    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create
     * the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Any failure is rethrown unchecked, so opening the database fails instead of going on
        // with some tables missing.
        try {
            Log.i("Taskz", "onCreate on DB CommonUtils");
            TableUtils.createTableIfNotExists(connectionSource, Notification.class);
            TableUtils.createTableIfNotExists(connectionSource, Event.class);
            TableUtils.createTableIfNotExists(connectionSource, Agenda.class);
            TableUtils.createTableIfNotExists(connectionSource, Speaker.class);
            TableUtils.createTableIfNotExists(connectionSource, Category.class);
            TableUtils.createTableIfNotExists(connectionSource, EventOptions.class);

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. All tables are dropped
     * and recreated, and the stored data version is reset.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // Drops pass ignoreErrors true, so a table that doesn't exist is skipped. Any other
        // SQLException is only printed, and the tables are still recreated below.
        try {
            TableUtils.dropTable(connectionSource, Notification.class, true);
            TableUtils.dropTable(connectionSource, Event.class, true);
            TableUtils.dropTable(connectionSource, Agenda.class, true);
            TableUtils.dropTable(connectionSource, Speaker.class, true);
            TableUtils.dropTable(connectionSource, Category.class, true);
            TableUtils.dropTable(connectionSource, EventOptions.class, true);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        // This recreates every table dropped above, including EventOptions. Failure is rethrown,
        // as in onCreate.
        try {
            Log.i("Taskz", "onCreate on DB CommonUtils");
            TableUtils.createTableIfNotExists(connectionSource, Notification.class);
            TableUtils.createTableIfNotExists(connectionSource, Event.class);
            TableUtils.createTableIfNotExists(connectionSource, Agenda.class);
            TableUtils.createTableIfNotExists(connectionSource, Speaker.class);
            TableUtils.createTableIfNotExists(connectionSource, Category.class);
            TableUtils.createTableIfNotExists(connectionSource, EventOptions.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }

        // Runs only after the tables are rebuilt and empty, so the stored data version no longer
        // refers to data that was dropped.
        new PrefUtil(context).setVersion("0");
    }

    /**
     * Returns the Database Access Object (DAO) for the EventOptions class. It will create it or just give the cached
     * value.
     */
    public RuntimeExceptionDao<EventOptions, Integer> getEventOptionDao() {
        // Built on the first call. Every later call returns the same instance.
        if (eventOptionDao == null) {
            eventOptionDao = getRuntimeExceptionDao(EventOptions.class);
        }
        return eventOptionDao;
    }


    /**
     * Cached the same way as the other DAO getters.
     */
    public RuntimeExceptionDao<Category, Integer> getCategoryDao() {
        if (categoryDao == null) {
            categoryDao = getRuntimeExceptionDao(Category.class);
        }
        return categoryDao;
    }


    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for the Notification class. It will
     * create it or just give the cached value. RuntimeExceptionDao only throws RuntimeExceptions.
     */
    public RuntimeExceptionDao<Notification, Integer> getNotificationDao() {
        if (notificationDao == null) {
            notificationDao = getRuntimeExceptionDao(Notification.class);
        }
        return notificationDao;
    }

    public RuntimeExceptionDao<Event, Integer> getEventDao() {
        if (eventDao == null) {
            eventDao = getRuntimeExceptionDao(Event.class);
        }
        return eventDao;
    }


    public RuntimeExceptionDao<Agenda, Integer> getAgendaDao() {
        if (agendaDao == null) {
            agendaDao = getRuntimeExceptionDao(Agenda.class);
        }
        return agendaDao;
    }

    public RuntimeExceptionDao<Speaker, Integer> getSpeakerDao() {
        if (speakerDao == null) {
            speakerDao = getRuntimeExceptionDao(Speaker.class);
        }
        return speakerDao;
    }
}
