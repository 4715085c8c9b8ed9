/*
 * Supplies the work-days table, title and row text to ListNote, which builds the list and handles
 * deletion.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.database.Cursor;

/**
 * The active profile's work days by date with their shift; a tap offers to delete one.
 */
public class WorkDaysList extends ListNote {

    @Override
    String table() {
        return DbHelper.WORK_DAYS;
    }

    @Override
    int title() {
        return R.string.menu_workdays;
    }

    @Override
    String describe(Cursor c) {
        // Column 5 holds the shift number; the profile's NAME_ label is shown for it, and the raw
        // number is used when no name is stored.
        String shift = c.getString(5);
        return ProfileManager.getActiveProfilePrefs(this).getString("NAME_" + shift, shift);
    }
}
