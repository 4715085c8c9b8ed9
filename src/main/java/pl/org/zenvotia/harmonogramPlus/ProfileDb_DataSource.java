/*
 * Wraps its own DbHelper. open_R or open_W must be called before any query, because the methods
 * use the database field those calls set; close() closes the helper. Profiles are read in _id
 * order, added by name and renamed by _id.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The profiles table of the app's database.
 */
public class ProfileDb_DataSource {
    private final DbHelper dbHelper;
    /**
     * Null until open_R or open_W runs.
     */
    private SQLiteDatabase database;

    public ProfileDb_DataSource(Context context) {
        dbHelper = new DbHelper(context);
    }

    public void open_R() {
        database = dbHelper.getReadableDatabase();
    }

    public void open_W() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public ArrayList<ProfileManager.Profile> getProfiles() {
        ArrayList<ProfileManager.Profile> profiles = new ArrayList<>();
        // Sorted by _id; try-with-resources closes the cursor.
        try (Cursor c = database.query("profiles", new String[]{"_id", "name"}, null, null, null, null, "_id")) {
            while (c.moveToNext())
                profiles.add(new ProfileManager.Profile(c.getLong(0), c.getString(1)));
        }
        return profiles;
    }

    public long addProfile(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Returns the new row id, or -1 when the SQLite insert fails.
        return database.insert("profiles", null, values);
    }

    public void renameProfile(long id, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        database.update("profiles", values, "_id=?", new String[]{Long.toString(id)});
    }
}
