/*
 * Stores queued location strings and a single last-known place in a local SQLite database, reached
 * through one shared instance from getInstance. onCreate builds the locations and lastKnowInfo
 * tables and seeds lastKnowInfo with one placeholder row, which updateLastKnowInfo then overwrites
 * and getLastLocations reads back. insertLocation, getLocations and clearLocations work the
 * locations table as a queue of raw text entries keyed by an autoincrement id. Every public method
 * opens its own connection and closes it before returning, so no handle stays open between calls.
 */
package com.velvevo.tracker.Engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvevo.tracker.Repo.Repo_Database;
import com.velvevo.tracker.Repo.Repo_LastLocation;

import java.util.ArrayList;
import java.util.List;

public class LocationDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created on first use by getInstance; the constructor is public, so callers can still build
     * other instances.
     */
    private static LocationDatabaseHelper instance;

    private static final String DATABASE_NAME = "velvevo_tracker.db";
    private static final int DATABASE_VERSION = 1;

    private static final String SQL_CREATE_LOCATIONS_TABLE = "CREATE TABLE locations (id INTEGER PRIMARY KEY AUTOINCREMENT," + "param TEXT)";

    private static final String SQL_CREATE_LASTLOCATION_TABLE = "CREATE TABLE lastKnowInfo (id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "location_name TEXT,lat TEXT,lng TEXT)";

    /**
     * Seed row for lastKnowInfo: updateLastKnowInfo only rewrites existing rows, so without this
     * row it would have nothing to change.
     */
    private static final String SQL_INSERT_LATESTLOCATION_TABLE = "INSERT INTO lastKnowInfo (location_name,lat,lng) values('location_name','0','0')";

    public LocationDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized LocationDatabaseHelper getInstance(Context ctx) {
        // Wrapping the application context keeps the long-lived singleton from holding on to an
        // Activity; synchronized stops two first callers from each building a helper.
        if (instance == null) instance = new LocationDatabaseHelper(ctx.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_CREATE_LOCATIONS_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_LASTLOCATION_TABLE);
        // Runs once, when the database file does not exist yet; the seed insert has to follow the
        // CREATE of lastKnowInfo or it would fail.
        sqLiteDatabase.execSQL(SQL_INSERT_LATESTLOCATION_TABLE);
        log("Database created !");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    public void clearLocations() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("locations", "", null);
        database.close(); // Closing database connection
        log("removed !");
    }

    public List<Repo_LastLocation> getLastLocations() {
        List<Repo_LastLocation> dbListPoints = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT location_name, lat, lng FROM lastKnowInfo";
        Cursor cursor = database.rawQuery(selectQuery, null);
        // Iterate through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                // Column positions follow the SELECT order: 0 is the name, 1 is lat, 2 is lng.
                // onCreate seeds one row and updates never add rows, so the list normally holds
                // one entry.
                Repo_LastLocation lastLocation = new Repo_LastLocation(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                dbListPoints.add(lastLocation);
            } while (cursor.moveToNext());
        }

        // The cursor reads through this connection, so it is closed before the database.
        cursor.close(); // Closing cursor
        database.close(); // Closing database connection
        return dbListPoints;
    }

    public List<Repo_Database> getLocations() {
        List<Repo_Database> dbListPoints = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT id, param FROM locations";

        Cursor cursor = database.rawQuery(selectQuery, null);
        // Iterate through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                // Reads the id from column 0 as an int and the stored text from column 1; the
                // query has no ORDER BY, so rows come back in the order SQLite chooses.
                Repo_Database queuedLog = new Repo_Database(cursor.getInt(0), cursor.getString(1));
                dbListPoints.add(queuedLog);
            } while (cursor.moveToNext());
        }

        cursor.close(); // Closing cursor
        database.close(); // Closing database connection
        return dbListPoints;
    }

    public void insertLocation(String location) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("param", location);
        // The id comes from AUTOINCREMENT, so ids keep rising and are not reused after
        // clearLocations empties the table.
        database.insert("locations", null, values);
        database.close();// Closing database connection
        log("location inserted now!");
    }

    public void updateLastKnowInfo(String locationName, String lat, String lng) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("location_name", locationName);
        values.put("lat", lat);
        values.put("lng", lng);
        // A null where clause updates every row, which in practice is the single seeded row.
        db.update("lastKnowInfo", values, null, null);
        db.close();// Closing database connection
    }

    public void log(String text) {

    }
}
