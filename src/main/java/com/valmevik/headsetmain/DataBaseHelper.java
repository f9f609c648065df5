/*
 * Opens the step database at version 1 and creates its Steps table when the file is first made; an
 * upgrade changes nothing. isDBExist checks that a database file opens and that it holds the Steps
 * table, looked up in sqlite_master.
 */
package com.valmevik.headsetmain;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * The step database U.DB_NAME: one row a day in Steps, the day as yyyymmdd.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private final Context mContext;

    public DataBaseHelper(Context context) {
        super(context, U.DB_NAME, null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, through getWritableDatabase as in
        // createDataBase.
        db.execSQL("CREATE TABLE Steps (DayID INTEGER, StepCount INTEGER, Distance INTEGER, Cal INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Whether the app's database is there with its table. */
    public boolean isDBExist() {
        String path = mContext.getDatabasePath(U.DB_NAME).getPath();
        if (!checkDataBase(path)) {
            return false;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{"Steps"});
        boolean found = c.getCount() > 0;
        c.close();
        db.close();
        return found;
    }

    /** Whether a database opens at that path. */
    public boolean checkDataBase(String path) {
        try {
            // Opening read-only does not create the file, so a missing or unreadable database
            // throws SQLiteException and gives false.
            SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).close();
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    public void myDeleteDataBase(String path) {
        // Removes the database file together with its journal files.
        SQLiteDatabase.deleteDatabase(new File(path));
    }

    public void createDataBase() {
        // Opening for writing makes the file and runs onCreate when it is missing; the database is
        // closed at once.
        getWritableDatabase().close();
    }
}
