/*
 * Checks HarmonogramCalc directly against profile 1's preferences. It covers shifts in the
 * built-in and custom systems, holidays by country, and stored work days and days off. Each helper
 * builds a calculator for the month being asked about, queries a single GMT day, and closes it.
 * Preferences are written before each calculator is built, so every call reads the settings under
 * test. Months are 1-based in the helpers and are converted to Calendar's 0-based months inside
 * them.
 */
package pl.org.zenvotia.harmonogramPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HarmonogramCalcTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences profile = ProfileManager.getProfilePrefs(app, 1);

    static Calendar cal(int year, int month1, int day) {
        // A fixed GMT zone keeps day boundaries the same whatever the machine's zone; clear()
        // removes the time of day.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(year, month1 - 1, day);
        return c;
    }

    private int shift(int squad, int year, int month1, int day) {
        // The calculator takes a 0-based month, hence month1 - 1.
        HarmonogramCalc hc = new HarmonogramCalc(app, year, month1 - 1);
        int shift = hc.getShiftDayInt(squad, cal(year, month1, day));
        hc.close();
        return shift;
    }

    @Test
    public void fourAndFiveSquadSystemsAlsoBeforeStartDate() {
        // A od 5.10.2010: 30.09 to pozycja -5, czyli 11 -> 3
        assertEquals(3, shift(1, 2010, 9, 30));
        // Default system with no TYPE stored; the last two asserts show squads 4 and 5 both get a
        // shift here.
        assertEquals(1, shift(1, 2010, 10, 21));
        assertEquals(1, shift(4, 2010, 10, 17));
        assertEquals(0, shift(5, 2010, 10, 17));
        // Changing TYPE changes the results below, so the same dates give different shifts.
        profile.edit().putInt("TYPE", 8).commit();
        assertEquals(0, shift(1, 2010, 10, 21));
        // Day 26 is four days before the day used in the first assert.
        assertEquals(3, shift(1, 2010, 9, 30 - 4));
        assertEquals(1, shift(5, 2010, 10, 17));
    }

    @Test
    public void customSystemWithWeekendAndHolidayRules() {
        // Pattern "1100" with two squads, A starting on the 5th and B on the 7th: day 5 is
        // position 0 and day 6 is position 1, both '1'; days 7 and 8 are '0'; day 9 is position 4,
        // which is 0 again.
        profile.edit().putInt("TYPE", 7).putString("TYPE_CUSTOM", "1100").putInt("TYPE_CUSTOM_SQUAD_COUNT", 2)
                .putInt("A_YEAR", 2026).putInt("A_MONTH", 0).putInt("A_DAY", 5)
                .putInt("B_YEAR", 2026).putInt("B_MONTH", 0).putInt("B_DAY", 7).commit();
        // Before the start date the position is negative and wraps: 29 December is position -7,
        // and -7 mod 4 = 1 gives '1'; 31 December is -5, and -5 mod 4 = 3 gives '0'.
        assertEquals(1, shift(1, 2025, 12, 29));
        assertEquals(0, shift(1, 2025, 12, 31));
        assertEquals(1, shift(1, 2026, 1, 6));
        assertEquals(1, shift(1, 2026, 1, 10));
        // B starts on the 7th, so the 8th is its position 1, '1'.
        assertEquals(1, shift(2, 2026, 1, 8));
        // Squad 3 does not exist when there are two squads, so it gets 0.
        assertEquals(0, shift(3, 2026, 1, 9));
        // Both rules replace a pattern '1' with 0 only on a holiday or weekend day, so day 9 below
        // keeps its shift.
        profile.edit().putBoolean("TYPE_CUSTOM_HOLIDAY_OFF", true).putBoolean("TYPE_CUSTOM_SAT_SUN_OFF", true).commit();
        // 6.01 Trzech Króli, 10.01 sobota
        assertEquals(0, shift(1, 2026, 1, 6));
        assertEquals(0, shift(1, 2026, 1, 10));
        assertEquals(1, shift(1, 2026, 1, 9));
    }

    private boolean holiday(int country, int year, int month1, int day) {
        // COUNTRY is written before the calculator is built, so each call reads the country under
        // test.
        profile.edit().putInt("COUNTRY", country).commit();
        HarmonogramCalc hc = new HarmonogramCalc(app, year, month1 - 1);
        boolean holiday = hc.isHoliday(cal(year, month1, day));
        hc.close();
        return holiday;
    }

    @Test
    public void easterBasedHolidaysOfPolandAndCzechia() {
        // Polska: Wielkanoc 31.03.2024 i 20.04.2025, Zielone Świątki +49, Boże Ciało +60
        for (int[] d : new int[][]{{2024, 3, 31}, {2024, 4, 1}, {2024, 5, 19}, {2024, 5, 30},
                {2025, 4, 20}, {2025, 4, 21}, {2025, 6, 8}, {2025, 6, 19}, {2025, 12, 24}})
            assertTrue(d[0] + "-" + d[1] + "-" + d[2], holiday(1, d[0], d[1], d[2]));
        // The day after Corpus Christi is not a holiday.
        assertFalse(holiday(1, 2024, 5, 31));
        // 24 December is a holiday in 2025 but not in 2024, so that rule depends on the year.
        assertFalse(holiday(1, 2024, 12, 24));
        // Czechy: Wielki Piątek od 2016, Poniedziałek Wielkanocny, bez Niedzieli Wielkanocnej
        assertTrue(holiday(2, 2024, 3, 29));
        assertTrue(holiday(2, 2024, 4, 1));
        assertFalse(holiday(2, 2024, 3, 31));
        // Good Friday is absent before 2016, while Easter Monday of the same year is still
        // counted.
        assertFalse(holiday(2, 2015, 4, 3));
        assertTrue(holiday(2, 2015, 4, 6));
        // Poland and Czechia give different counts for the same year.
        assertEquals(14, HarmonogramCalc.getHolidays(1, 2026).size());
        assertEquals(13, HarmonogramCalc.getHolidays(2, 2026).size());
    }

    @Test
    public void workDayAndDayOffOfOwnSquad() {
        // NAME_2 gives shift 2 a label, so a work day with shift 2 is reported by name rather than
        // number.
        profile.edit().putInt("MY_SQUAD", 1).putString("NAME_2", "P").commit();
        DbHelper db = new DbHelper(app);
        // db.put takes a 1-based month, unlike Calendar.
        db.put(DbHelper.WORK_DAYS, 1, 2026, 1, 30, null, 2);
        db.put(DbHelper.DAYS_OFF, 1, 2026, 1, 21, null, 0);
        db.close();
        HarmonogramCalc hc = new HarmonogramCalc(app, 2026, 0);
        // 30.01 A ma wolne, B zmianę 3
        assertEquals("P", hc.getChangeDayStr(1, cal(2026, 1, 30)));
        // The stored work day belongs to squad 1, so squad 2 keeps its own shift on that day.
        assertEquals(3, hc.getShiftDayInt(2, cal(2026, 1, 30)));
        assertEquals(0, hc.getShiftDayInt(1, cal(2026, 1, 31)));
        // A stored day off reports a positive id; a day with nothing stored reports 0.
        assertTrue(hc.getOFF_ID(1, cal(2026, 1, 21)) > 0);
        assertEquals(0, hc.getOFF_ID(1, cal(2026, 1, 20)));
        hc.close();
    }
}
