/*
 * Reuses ListNote's listing and delete dialog for the days-off table, with its own title and a
 * fixed label in place of note text.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.database.Cursor;

/**
 * The active profile's days off by date; a tap offers to delete one.
 */
public class ListDW extends ListNote {

    @Override
    String table() {
        return DbHelper.DAYS_OFF;
    }

    @Override
    int title() {
        return R.string.menu_daysoff;
    }

    @Override
    String describe(Cursor c) {
        return getString(R.string.row_dayoff);
    }
}
