/*
 * Checks whether the day already has a day-off entry for the active profile and hides the button
 * that would change nothing. It then wires the shared popup: save inserts a day-off row with no
 * text and shift 0, and delete removes it.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Marks or unmarks one day (args V_YEAR, V_MONTH 1-based, V_DAY) as the own squad's day off.
 */
public class PopupDayoff extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popup_dayoff, container, false);
        Bundle args = requireArguments();
        int year = args.getInt("V_YEAR");
        int month = args.getInt("V_MONTH");
        int day = args.getInt("V_DAY");
        DbHelper db = new DbHelper(requireContext());
        // The database is opened only for this check and closed at once; each action opens its
        // own.
        boolean off = db.find(DbHelper.DAYS_OFF, NoteFragment.profileId(this), year, month, day) > 0;
        db.close();
        // tylko przycisk, który coś zmienia
        v.findViewById(off ? R.id.popup_save : R.id.popup_delete).setVisibility(View.GONE);
        NoteFragment.bind(this, v,
                d -> d.put(DbHelper.DAYS_OFF, NoteFragment.profileId(this), year, month, day, null, 0),
                d -> NoteFragment.deleteEntry(this, d, DbHelper.DAYS_OFF));
        return v;
    }
}
