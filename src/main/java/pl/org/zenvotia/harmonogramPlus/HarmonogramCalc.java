/*
 * Computes one profile's shift for each squad and date from its settings, lets stored work days of
 * the user's own squad override that, and supplies the holiday list for country 2 or the default
 * country. The constructor reads the type, pattern, squad count and each squad's start date once,
 * so later settings changes need a new instance. It also opens a DbHelper that close must release.
 * Dates come in as Calendars with 0-based months and are converted to 1-based months wherever the
 * database is queried.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shifts, holidays, days off, work days and notes of one profile. A squad's shift on a date is the
 * pattern's character at (days since the squad's start date) mod (pattern length).
 */
public class HarmonogramCalc {
    private final SharedPreferences settings;
    private final DbHelper db;
    private final long profile;
    /**
     * 7 selects the custom pattern from TYPE_CUSTOM, 8 a fixed 20-character pattern for five
     * squads, and any other value a 16-character pattern for four squads.
     */
    private final int type;
    private final int mySquad;
    private final int country;
    private final String pattern;
    private final int squadCount;
    // dzień początku (dni od 1970) ekip 1..5
    private final long[] start = new long[6];

    public HarmonogramCalc(Context context, int year, int month) {
        // Reads the active profile's id and builds from that profile.
        this(context, ProfileManager.getActiveProfileId(context));
    }

    HarmonogramCalc(Context context, long profile) {
        this.profile = profile;
        settings = ProfileManager.getProfilePrefs(context, profile);
        db = new DbHelper(context);
        type = settings.getInt("TYPE", 0);
        mySquad = settings.getInt("MY_SQUAD", 0);
        country = settings.getInt("COUNTRY", 1);
        if (type == 7) {
            pattern = settings.getString("TYPE_CUSTOM", "");
            // For the custom type the squad count is a separate setting, with a default of 4.
            squadCount = settings.getInt("TYPE_CUSTOM_SQUAD_COUNT", 4);
        } else if (type == 8) {
            pattern = "11112222333300000000";
            squadCount = 5;
        } else {
            pattern = "1111222233330000";
            squadCount = 4;
        }
        // domyślne daty jak w HarmonogramPlus.shareSettings
        int[] defaultDays = {5, 9, 13, 17, 17};
        // Start dates are read for all five letters A to E, even when fewer squads are in use.
        for (int i = 0; i < 5; i++) {
            char s = (char) ('A' + i);
            start[i + 1] = epochDay(settings.getInt(s + "_YEAR", 2010), settings.getInt(s + "_MONTH", 9),
                    settings.getInt(s + "_DAY", defaultDays[i]));
        }
    }

    /**
     * Whole days from the epoch to midnight GMT of the date, with month 0-based as Calendar
     * expects. floorDiv keeps earlier dates on the right day: epochDay(1970, 0, 2) is 1 and
     * epochDay(1969, 11, 31) is -1.
     */
    static long epochDay(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(year, month, day);
        return Math.floorDiv(c.getTimeInMillis(), 86400000L);
    }

    /**
     * month1 is 1-based, e.g. (2024, 3, 7) gives "07.03.2024".
     */
    static String dateStr(int year, int month1, int day) {
        return String.format(Locale.ROOT, "%02d.%02d.%d", day, month1, year);
    }

    int getSquadCount() {
        return squadCount;
    }

    /**
     * Shift 0..4 of the squad (1..5) on the calendar's date; 0 is a day off.
     */
    public int getShiftDayInt(int squad, Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // dzień pracujący własnej ekipy zastępuje wyliczoną zmianę
        if (squad == mySquad) {
            // A stored work-day shift above 0 is returned before any range, pattern or weekend
            // check, so it also wins over the custom days off.
            int shift = db.findShift(profile, year, month + 1, day);
            if (shift > 0)
                return shift;
        }
        // Squads outside 1 to squadCount and an empty custom pattern give a day off.
        if (squad < 1 || squad > squadCount || pattern.isEmpty())
            return 0;
        if (type == 7) {
            // These two day-off rules apply only to the custom type.
            if (settings.getBoolean("TYPE_CUSTOM_HOLIDAY_OFF", false) && isHoliday(cal))
                return 0;
            int weekday = cal.get(Calendar.DAY_OF_WEEK);
            if (settings.getBoolean("TYPE_CUSTOM_SAT_SUN_OFF", false)
                    && (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY))
                return 0;
        }
        // Days between the date and the squad's start date; negative for dates before the start.
        long days = epochDay(year, month, day) - start[squad];
        // floorMod keeps the index in range for negative offsets. With the 16-character default
        // pattern, 18 days gives index 2, character '1' and shift 1, while -1 day gives index 15,
        // character '0' and a day off. Each character is read as a digit by subtracting '0'.
        return pattern.charAt((int) Math.floorMod(days, (long) pattern.length())) - '0';
    }

    /**
     * Name of the squad's shift (NAME_1..NAME_4), empty for a day off.
     */
    public String getChangeDayStr(int squad, Calendar cal) {
        int shift = getShiftDayInt(squad, cal);
        if (shift == 0)
            return "";
        // Shift names come from the profile settings; the number itself is the fallback.
        return settings.getString("NAME_" + shift, Integer.toString(shift));
    }

    /**
     * Id of the day-off entry on that date, else 0.
     */
    public long getOFF_ID(int squad, Calendar cal) {
        // The month is converted to 1-based for the database.
        return db.find(DbHelper.DAYS_OFF, profile, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Notes of the month (0-based, like Calendar).
     */
    public ArrayList<Note> getNotes(int year, int month) {
        return db.getNotes(profile, year, month + 1);
    }

    public boolean isHoliday(Calendar cal) {
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // The whole year's list is rebuilt on every call and matched on 0-based month and day.
        for (int[] h : getHolidays(country, cal.get(Calendar.YEAR))) {
            if (h[0] == month && h[1] == day)
                return true;
        }
        return false;
    }

    public void close() {
        db.close();
    }

    /**
     * Holidays of the year by date: {month 0-based, day, name's string id}; country 2 is Czechia,
     * any other Poland.
     */
    static ArrayList<int[]> getHolidays(int country, int year) {
        ArrayList<int[]> list = new ArrayList<>();
        // Movable holidays are day offsets from the date easter returns, e.g. -2, 1, 49 and 60.
        Calendar easter = easter(year);
        if (country == 2) {
            list.add(new int[]{0, 1, R.string.hol_cz_newyear});
            // Added only from year 2016.
            if (year >= 2016)
                list.add(fromEaster(easter, -2, R.string.hol_goodfriday));
            list.add(fromEaster(easter, 1, R.string.hol_eastermonday));
            list.add(new int[]{4, 1, R.string.hol_labour});
            list.add(new int[]{4, 8, R.string.hol_cz_liberation});
            list.add(new int[]{6, 5, R.string.hol_cz_cyril});
            list.add(new int[]{6, 6, R.string.hol_cz_hus});
            list.add(new int[]{8, 28, R.string.hol_cz_wenceslas});
            list.add(new int[]{9, 28, R.string.hol_cz_state});
            list.add(new int[]{10, 17, R.string.hol_cz_freedom});
        } else {
            list.add(new int[]{0, 1, R.string.hol_newyear});
            // Added only from year 2011.
            if (year >= 2011)
                list.add(new int[]{0, 6, R.string.hol_epiphany});
            list.add(fromEaster(easter, 0, R.string.hol_easter));
            list.add(fromEaster(easter, 1, R.string.hol_eastermonday));
            list.add(new int[]{4, 1, R.string.hol_labour});
            list.add(new int[]{4, 3, R.string.hol_constitution});
            list.add(fromEaster(easter, 49, R.string.hol_pentecost));
            list.add(fromEaster(easter, 60, R.string.hol_corpus));
            list.add(new int[]{7, 15, R.string.hol_assumption});
            list.add(new int[]{10, 1, R.string.hol_allsaints});
            list.add(new int[]{10, 11, R.string.hol_independence});
        }
        // Added for country 2 in every year, and for the default country from 2025.
        if (country == 2 || year >= 2025)
            list.add(new int[]{11, 24, R.string.hol_christmaseve});
        list.add(new int[]{11, 25, R.string.hol_christmas});
        list.add(new int[]{11, 26, R.string.hol_christmas2});
        // The sort key is month × 100 + day, so {4, 3} gives 403 and {10, 11} gives 1011; the
        // values are small enough that the subtraction cannot overflow.
        list.sort((a, b) -> (a[0] * 100 + a[1]) - (b[0] * 100 + b[1]));
        return list;
    }

    private static int[] fromEaster(Calendar easter, int days, int name) {
        // Works on a clone, so the shared easter calendar is not shifted by earlier offsets.
        Calendar c = (Calendar) easter.clone();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new int[]{c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), name};
    }

    // Wielkanoc w kalendarzu gregoriańskim (algorytm Meeusa/Jonesa/Butchera)
    private static Calendar easter(int year) {
        // Integer arithmetic only, and every / truncates.
        int a = year % 19;
        int b = year / 100;
        int c = year % 100;
        int d = b / 4;
        int e = b % 4;
        int f = (b + 8) / 25;
        int g = (b - f + 1) / 3;
        int h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4;
        int k = c % 4;
        int l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 22 * l) / 451;
        // h + l − 7m + 114 carries both month and day: with h = 4, l = 5 and m = 0 it is 123, so
        // month is 123 / 31 = 3 and day is 123 % 31 + 1 = 31.
        int month = (h + l - 7 * m + 114) / 31;
        int day = (h + l - 7 * m + 114) % 31 + 1;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.clear();
        // The computed month is 1-based, hence month − 1 for Calendar.
        cal.set(year, month - 1, day);
        return cal;
    }
}
