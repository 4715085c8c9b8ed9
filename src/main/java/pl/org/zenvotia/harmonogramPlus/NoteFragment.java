/*
 * Inflates the note popup, fills the editor from the arguments and hands bind() two actions. Save
 * stores the trimmed text, or deletes the entry when the text is empty; delete removes the entry.
 * The static helpers are shared with the other day popups, which all read V_YEAR, V_MONTH and
 * V_DAY from their arguments. They run their action through change(), which opens a DbHelper, runs
 * the action, closes the helper, redraws the main schedule and removes the fragment.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Edits, saves or deletes the note of one day (args V_NOTE_ID, V_NOTE_STR, V_YEAR, V_MONTH 1-based,
 * V_DAY).
 */
public class NoteFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_note, container, false);
        Bundle args = requireArguments();
        EditText text = v.findViewById(R.id.note_text);
        text.setText(args.getString("V_NOTE_STR", ""));
        // The lambdas read the EditText and the arguments only when a button is pressed, so they
        // see the text as edited.
        bind(this, v, db -> {
            String note = text.getText().toString().trim();
            // pusta notatka = brak notatki
            if (note.isEmpty())
                deleteEntry(this, db, DbHelper.NOTES);
            else
                db.put(DbHelper.NOTES, profileId(this), args.getInt("V_YEAR"), args.getInt("V_MONTH"),
                        args.getInt("V_DAY"), note, 0);
        }, db -> deleteEntry(this, db, DbHelper.NOTES));
        return v;
    }

    interface DbAction {
        void run(DbHelper db);
    }

    static long profileId(Fragment f) {
        return ProfileManager.getActiveProfileId(f.requireContext());
    }

    static void deleteEntry(Fragment f, DbHelper db, String table) {
        Bundle args = f.requireArguments();
        long id = db.find(table, profileId(f), args.getInt("V_YEAR"), args.getInt("V_MONTH"), args.getInt("V_DAY"));
        // A find result of 0 or less is taken as no entry, so deleting a day that has none does
        // nothing.
        if (id > 0)
            db.delete(table, id);
    }

    /**
     * Shared by the day popups: shows the date, and save / delete change the database, redraw the
     * schedule and close; close only closes.
     */
    static void bind(Fragment f, View v, DbAction save, DbAction delete) {
        Bundle args = f.requireArguments();
        TextView date = v.findViewById(R.id.popup_date);
        date.setText(HarmonogramCalc.dateStr(args.getInt("V_YEAR"), args.getInt("V_MONTH"), args.getInt("V_DAY")));
        v.findViewById(R.id.popup_save).setOnClickListener(b -> change(f, save));
        v.findViewById(R.id.popup_delete).setOnClickListener(b -> change(f, delete));
        v.findViewById(R.id.popup_close).setOnClickListener(b -> close(f));
    }

    private static void change(Fragment f, DbAction action) {
        DbHelper db = new DbHelper(f.requireContext());
        action.run(db);
        db.close();
        ((HarmonogramPlus) f.requireActivity()).show_schedule();
        close(f);
    }

    private static void close(Fragment f) {
        // Allowing state loss lets the popup close even after the activity has saved its state.
        f.getParentFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
    }
}
