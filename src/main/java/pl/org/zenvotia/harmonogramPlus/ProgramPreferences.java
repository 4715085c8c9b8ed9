/*
 * Loads the active profile's settings into the form in onCreate and writes them back in save(),
 * which validates before any write. For TYPE 7 the pattern must be digits 0 to 4, and all five
 * start dates must parse as strict yyyy-MM-dd; a failure shows a toast and keeps the screen open
 * with nothing stored. Custom-system fields are stored only for TYPE 7. A successful save applies
 * the editor, returns RESULT_FROM_PREFERENCES and finishes.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Settings of the active profile: shift system, start dates, names, own squad and country, stored
 * with the keys and types that the schedule, the alarm and the settings export read.
 */
public class ProgramPreferences extends AppCompatActivity {
    /**
     * NAME_KEYS and NAME_IDS are parallel: index i pairs a preference key with its field.
     */
    private static final String[] NAME_KEYS = {"NAME_A", "NAME_B", "NAME_C", "NAME_D", "NAME_E",
            "NAME_1", "NAME_2", "NAME_3", "NAME_4"};
    private static final int[] NAME_IDS = {R.id.pref_name_a, R.id.pref_name_b, R.id.pref_name_c,
            R.id.pref_name_d, R.id.pref_name_e, R.id.pref_name_1, R.id.pref_name_2, R.id.pref_name_3,
            R.id.pref_name_4};
    /**
     * Index i belongs to squad letter 'A'+i, whose date is stored under that letter's _YEAR,
     * _MONTH and _DAY keys.
     */
    private static final int[] DATE_IDS = {R.id.pref_date_a, R.id.pref_date_b, R.id.pref_date_c,
            R.id.pref_date_d, R.id.pref_date_e};
    // domyślne daty jak w HarmonogramPlus.shareSettings
    private static final int[] DEFAULT_DAYS = {5, 9, 13, 17, 17};
    /**
     * Made strict in onCreate, so a date such as 2010-02-30 is rejected instead of rolled over.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Information.screen(this, R.layout.activity_preferences, getText(R.string.menu_settings));
        dateFormat.setLenient(false);

        SharedPreferences p = ProfileManager.getActiveProfilePrefs(this);
        int type = p.getInt("TYPE", 0);
        RadioGroup types = findViewById(R.id.pref_type);
        // pola własnego systemu tylko dla TYPE 7
        types.setOnCheckedChangeListener((group, id) -> findViewById(R.id.pref_custom_block)
                .setVisibility(id == R.id.pref_type7 ? View.VISIBLE : View.GONE));
        // Any TYPE other than 7 or 8 shows as type 0, and save then writes 0 back.
        types.check(type == 7 ? R.id.pref_type7 : type == 8 ? R.id.pref_type8 : R.id.pref_type0);
        text(R.id.pref_custom).setText(p.getString("TYPE_CUSTOM", ""));
        // Spinner positions are offset: squad count 2 is position 0, and shift count 1 is position
        // 0 on the next lines. save adds the same offsets back.
        spinner(R.id.pref_squad_count).setSelection(p.getInt("TYPE_CUSTOM_SQUAD_COUNT", 4) - 2);
        text(R.id.pref_hours).setText(Integer.toString(p.getInt("TYPE_CUSTOM_HOURSDAY", 8)));
        spinner(R.id.pref_changes).setSelection(p.getInt("TYPE_CUSTOM_CHANGES", 3) - 1);
        check(R.id.pref_holiday_off).setChecked(p.getBoolean("TYPE_CUSTOM_HOLIDAY_OFF", false));
        check(R.id.pref_satsun_off).setChecked(p.getBoolean("TYPE_CUSTOM_SAT_SUN_OFF", false));

        for (int i = 0; i < NAME_KEYS.length; i++) {
            String key = NAME_KEYS[i];
            // The default is the key without its NAME_ prefix, so NAME_A shows A and NAME_1 shows
            // 1.
            text(NAME_IDS[i]).setText(p.getString(key, key.substring(5)));
        }
        for (int i = 0; i < DATE_IDS.length; i++) {
            char s = (char) ('A' + i);
            Calendar c = Calendar.getInstance();
            // clear() drops the current time so only the stored date is set. Calendar months are
            // 0-based, so the default month 9 is October.
            c.clear();
            c.set(p.getInt(s + "_YEAR", 2010), p.getInt(s + "_MONTH", 9), p.getInt(s + "_DAY", DEFAULT_DAYS[i]));
            text(DATE_IDS[i]).setText(dateFormat.format(c.getTime()));
        }
        spinner(R.id.pref_my_squad).setSelection(p.getInt("MY_SQUAD", 0));
        // COUNTRY is stored 1-based and values below 1 are raised to 1, so position 0 means
        // country 1.
        spinner(R.id.pref_country).setSelection(Math.max(p.getInt("COUNTRY", 1), 1) - 1);

        findViewById(R.id.pref_save).setOnClickListener(v -> save());
    }

    private EditText text(int id) {
        return findViewById(id);
    }

    private Spinner spinner(int id) {
        return findViewById(id);
    }

    private CheckBox check(int id) {
        return findViewById(id);
    }

    private void save() {
        int checked = ((RadioGroup) findViewById(R.id.pref_type)).getCheckedRadioButtonId();
        int type = checked == R.id.pref_type7 ? 7 : checked == R.id.pref_type8 ? 8 : 0;
        String pattern = text(R.id.pref_custom).getText().toString().trim();
        // Other types skip this check, and their pattern is then not stored.
        if (type == 7 && !pattern.matches("[0-4]+")) {
            Toast.makeText(this, R.string.pref_bad_pattern, Toast.LENGTH_LONG).show();
            return;
        }
        Calendar[] dates = new Calendar[DATE_IDS.length];
        for (int i = 0; i < DATE_IDS.length; i++) {
            String s = text(DATE_IDS[i]).getText().toString().trim();
            try {
                dates[i] = Calendar.getInstance();
                // parse yields midnight of that date, which setTime puts into a fresh Calendar;
                // the first bad field shows its text and stops the save.
                dates[i].setTime(dateFormat.parse(s));
            } catch (ParseException e) {
                Toast.makeText(this, getString(R.string.pref_bad_date) + s, Toast.LENGTH_LONG).show();
                return;
            }
        }

        SharedPreferences.Editor e = ProfileManager.getActiveProfilePrefs(this).edit();
        e.putInt("TYPE", type);
        if (type == 7) {
            e.putString("TYPE_CUSTOM", pattern);
            e.putInt("TYPE_CUSTOM_SQUAD_COUNT", spinner(R.id.pref_squad_count).getSelectedItemPosition() + 2);
            int hours;
            try {
                // A non-numeric hours field falls back to 8 instead of blocking the save.
                hours = Integer.parseInt(text(R.id.pref_hours).getText().toString());
            } catch (NumberFormatException ex) {
                hours = 8;
            }
            e.putInt("TYPE_CUSTOM_HOURSDAY", hours);
            e.putInt("TYPE_CUSTOM_CHANGES", spinner(R.id.pref_changes).getSelectedItemPosition() + 1);
            e.putBoolean("TYPE_CUSTOM_HOLIDAY_OFF", check(R.id.pref_holiday_off).isChecked());
            e.putBoolean("TYPE_CUSTOM_SAT_SUN_OFF", check(R.id.pref_satsun_off).isChecked());
        }
        for (int i = 0; i < NAME_KEYS.length; i++)
            e.putString(NAME_KEYS[i], text(NAME_IDS[i]).getText().toString());
        for (int i = 0; i < DATE_IDS.length; i++) {
            char s = (char) ('A' + i);
            e.putInt(s + "_YEAR", dates[i].get(Calendar.YEAR));
            // The month is stored 0-based, as Calendar gives it, matching how onCreate reads it
            // back.
            e.putInt(s + "_MONTH", dates[i].get(Calendar.MONTH));
            e.putInt(s + "_DAY", dates[i].get(Calendar.DAY_OF_MONTH));
        }
        e.putInt("MY_SQUAD", spinner(R.id.pref_my_squad).getSelectedItemPosition());
        e.putInt("COUNTRY", spinner(R.id.pref_country).getSelectedItemPosition() + 1);
        // apply() writes to disk in the background, but readers of these preferences in this
        // process see the values at once.
        e.apply();
        setResult(HarmonogramPlus.RESULT_FROM_PREFERENCES);
        finish();
    }
}
