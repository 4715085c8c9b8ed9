/*
 * Lists the holidays of HarmonogramPlus.sel_year for the active profile's country, each row a
 * dd.mm.yyyy date followed by the holiday's name, and returns the tapped holiday's year and month
 * to the caller.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * The holidays of the shown year for the profile's COUNTRY; a tap returns that date's year and
 * 0-based month with RESULT_FROM_HOLIDAY.
 */
public class Holidays extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int year = HarmonogramPlus.sel_year;
        Information.screen(this, R.layout.activity_list, getString(R.string.menu_holidays) + " " + year);

        // The default 1 is the same as HarmonogramCalc's own COUNTRY default.
        int country = ProfileManager.getActiveProfilePrefs(this).getInt("COUNTRY", 1);
        ArrayList<int[]> holidays = HarmonogramCalc.getHolidays(country, year);
        ArrayList<String> rows = new ArrayList<>();
        for (int[] h : holidays)
            rows.add(HarmonogramCalc.dateStr(year, h[0] + 1, h[1]) + "  " + getString(h[2]));
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra("SEL_YEAR", year);
            // Rows were built in the same order as the list, so position indexes holidays
            // directly; the month returned stays 0-based.
            data.putExtra("SEL_MONTH", holidays.get(position)[0]);
            setResult(HarmonogramPlus.RESULT_FROM_HOLIDAY, data);
            finish();
        });
    }
}
