/*
 * Builds one radio button per shift of the active profile and preselects the day's stored shift.
 * It then wires the shared popup: save writes a work-day row with the checked shift number, and
 * delete removes the day's work-day row.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

/**
 * Sets one day (args V_YEAR, V_MONTH 1-based, V_DAY) as a work day of the own squad with one of
 * the profile's shifts, or removes it.
 */
public class PopupWorkday extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popup_workday, container, false);
        Bundle args = requireArguments();
        int year = args.getInt("V_YEAR");
        int month = args.getInt("V_MONTH");
        int day = args.getInt("V_DAY");
        long profile = NoteFragment.profileId(this);

        // liczba zmian jak w SetAlarm: 3, a dla własnego systemu TYPE_CUSTOM_CHANGES (2..4)
        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(requireContext());
        int changes = 3;
        if (prefs.getInt("TYPE", 0) == 7)
            changes = Math.max(2, Math.min(4, prefs.getInt("TYPE_CUSTOM_CHANGES", 3)));
        DbHelper db = new DbHelper(requireContext());
        int current = db.findShift(profile, year, month, day);
        db.close();
        RadioGroup shifts = v.findViewById(R.id.wd_shifts);
        for (int i = 1; i <= changes; i++) {
            RadioButton rb = new RadioButton(requireContext());
            // Button ids are the shift numbers 1..changes, so getCheckedRadioButtonId in the save
            // action gives the shift itself.
            rb.setId(i);
            // The label falls back to the shift number when NAME_i is unset.
            rb.setText(prefs.getString("NAME_" + i, Integer.toString(i)));
            shifts.addView(rb);
        }
        // A day with no stored shift starts on shift 1.
        shifts.check(current > 0 ? current : 1);
        NoteFragment.bind(this, v,
                d -> d.put(DbHelper.WORK_DAYS, profile, year, month, day, null, shifts.getCheckedRadioButtonId()),
                d -> NoteFragment.deleteEntry(this, d, DbHelper.WORK_DAYS));
        return v;
    }
}
