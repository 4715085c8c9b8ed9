/*
 * Lists one table's entries for the active profile, one row per entry: the formatted date followed
 * by describe(). Subclasses swap table(), title() and describe(). fill() reads the rows and their
 * ids into two parallel lists. A tap opens a dialog whose delete removes the entry by id and calls
 * fill() again to rebuild the list.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * The active profile's notes by date; a tap offers to delete one. ListDW and WorkDaysList list
 * their tables the same way.
 */
public class ListNote extends AppCompatActivity {
    /**
     * Opened in onCreate and closed in onDestroy; fill() and the delete dialog use it in between.
     */
    DbHelper db;

    String table() {
        return DbHelper.NOTES;
    }

    int title() {
        return R.string.menu_notes;
    }

    // opis wpisu po dacie; kursor: _id, year, month, day, text, shift
    String describe(Cursor c) {
        return c.getString(4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Information.screen(this, R.layout.activity_list, getText(title()));
        db = new DbHelper(this);
        fill();
    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }

    void fill() {
        ArrayList<String> rows = new ArrayList<>();
        ArrayList<Long> ids = new ArrayList<>();
        // Try-with-resources closes the cursor even if reading a row throws.
        try (Cursor c = db.list(table(), ProfileManager.getActiveProfileId(this))) {
            while (c.moveToNext()) {
                // ids and rows share indexes, so the tapped position picks the matching database
                // id.
                ids.add(c.getLong(0));
                rows.add(HarmonogramCalc.dateStr(c.getInt(1), c.getInt(2), c.getInt(3)) + "  " + describe(c));
            }
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> new AlertDialog.Builder(this)
                .setMessage(rows.get(position))
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    db.delete(table(), ids.get(position));
                    // Rebuilding from the database after a delete keeps both lists, and their
                    // indexes, in step with the table.
                    fill();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show());
    }
}
