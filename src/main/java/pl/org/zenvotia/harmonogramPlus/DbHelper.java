/*
 * SQLite schema and row helpers: one profiles table plus three tables that share one layout keyed
 * by profile and date. Notes use the text column and work days use shift. put looks up a row with
 * find and then updates or inserts, so each table keeps at most one row per profile and date as
 * long as only put writes. Callers own the cursor returned by list and must close it; the other
 * queries close their own.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's one database: profiles, and per profile notes, days off and work days. Months are
 * stored 1-based (January = 1) in every table.
 */
public class DbHelper extends SQLiteOpenHelper {
    /**
     * Table names passed to find, put, delete and list.
     */
    static final String NOTES = "notes";
    static final String DAYS_OFF = "daysoff";
    static final String WORK_DAYS = "workdays";

    public DbHelper(Context context) {
        // Schema version 1; onCreate runs only when the database file does not exist yet.
        super(context, "harmonogram.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
        for (String table : new String[]{NOTES, DAYS_OFF, WORK_DAYS}) {
            // There is no unique constraint on profile and date; uniqueness comes only from put's
            // find-then-write.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, profile INTEGER NOT NULL,"
                    + " year INTEGER NOT NULL, month INTEGER NOT NULL, day INTEGER NOT NULL, text TEXT, shift INTEGER)");
        }
        // profil 1 istnieje od pierwszego uruchomienia
        ContentValues values = new ContentValues();
        // The first profile is inserted with an explicit id of 1 instead of one assigned by
        // AUTOINCREMENT.
        values.put("_id", 1);
        values.put("name", "Profil 1");
        db.insert("profiles", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Turns each value into its String.valueOf text for the ? placeholders, e.g. args(3L, 2024, 5,
     * 1) gives {"3", "2024", "5", "1"}.
     */
    private static String[] args(Object... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++)
            a[i] = String.valueOf(values[i]);
        return a;
    }

    /**
     * Id of the entry of that date in the table, 0 when there is none; month 1-based.
     */
    long find(String table, long profile, int year, int month, int day) {
        try (Cursor c = getReadableDatabase().query(table, new String[]{"_id"},
                "profile=? AND year=? AND month=? AND day=?", args(profile, year, month, day), null, null, null)) {
            // Only the first matching row is read; 0 can mean "none" because AUTOINCREMENT ids
            // start at 1.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /**
     * Shift of the work day of that date, 0 when there is none; month 1-based.
     */
    int findShift(long profile, int year, int month, int day) {
        try (Cursor c = getReadableDatabase().query(WORK_DAYS, new String[]{"shift"},
                "profile=? AND year=? AND month=? AND day=?", args(profile, year, month, day), null, null, null)) {
            // A work day stored with shift 0 cannot be told apart from having no entry.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * Stores the entry of that date (text for notes, shift for work days), replacing an older one.
     */
    void put(String table, long profile, int year, int month, int day, String text, int shift) {
        ContentValues values = new ContentValues();
        values.put("profile", profile);
        values.put("year", year);
        values.put("month", month);
        values.put("day", day);
        values.put("text", text);
        values.put("shift", shift);
        // A row with the same date is updated in place and keeps its _id; otherwise a new row is
        // inserted.
        long id = find(table, profile, year, month, day);
        if (id > 0)
            getWritableDatabase().update(table, values, "_id=?", args(id));
        else
            getWritableDatabase().insert(table, null, values);
    }

    void delete(String table, long id) {
        getWritableDatabase().delete(table, "_id=?", args(id));
    }

    /**
     * All the profile's entries by date: _id, year, month, day, text, shift.
     */
    Cursor list(String table, long profile) {
        // Rows are sorted by year, then month, then day; the cursor stays open for the caller.
        return getReadableDatabase().query(table, new String[]{"_id", "year", "month", "day", "text", "shift"},
                "profile=?", args(profile), null, null, "year, month, day");
    }

    ArrayList<Note> getNotes(long profile, int year, int month) {
        ArrayList<Note> notes = new ArrayList<>();
        // Only _id, day and text are read, ordered by day; month is 1-based here, as stored.
        try (Cursor c = getReadableDatabase().query(NOTES, new String[]{"_id", "day", "text"},
                "profile=? AND year=? AND month=?", args(profile, year, month), null, null, "day")) {
            while (c.moveToNext())
                notes.add(new Note(c.getLong(0), c.getInt(1), c.getString(2)));
        }
        return notes;
    }
}
