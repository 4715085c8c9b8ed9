/*
 * Robolectric tests of the main schedule screen. Each test starts HarmonogramPlus with start(),
 * may jump to a fixed month with show(), and reads rows by asking the list adapter for new views.
 * text and header turn views into strings, while fling and choose drive the screen through touch
 * events and the view-toggle dialog. Month and year are read back from the static fields sel_month
 * and sel_year.
 */
package pl.org.zenvotia.harmonogramPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * setup() runs create, start and resume. Idling the main looper then runs the tasks posted
     * during startup.
     */
    static HarmonogramPlus start() {
        HarmonogramPlus main = Robolectric.buildActivity(HarmonogramPlus.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Day is 1-based, so day 24 asks for position 23. A null convertView makes the adapter build a
     * new row, whatever is on screen.
     */
    static View row(HarmonogramPlus main, int day) {
        ListView lv = main.findViewById(R.id.listadni);
        return lv.getAdapter().getView(day - 1, null, lv);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Children 0 and 1 are skipped and the rest are joined, giving "ABCD" when all squads are
     * shown.
     */
    static String header(HarmonogramPlus main) {
        ViewGroup group = main.findViewById(R.id.header_group);
        StringBuilder s = new StringBuilder();
        for (int i = 2; i < group.getChildCount(); i++)
            s.append(((TextView) group.getChildAt(i)).getText());
        return s.toString();
    }

    /**
     * Month is the 0-based spinner position, so 11 is December. show_schedule is called directly
     * so the list is rebuilt at once instead of being left to the spinner listener.
     */
    static void show(HarmonogramPlus main, int year, int month) {
        main.tg__year.setText(Integer.toString(year));
        main.sg_months.setSelection(month);
        main.show_schedule();
    }

    @Test
    public void startsOnCurrentMonthAndYear() {
        HarmonogramPlus main = start();
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH also counts January as 0.
        assertEquals(now.get(Calendar.MONTH), main.sg_months.getSelectedItemPosition());
        assertEquals(Integer.toString(now.get(Calendar.YEAR)), main.tg__year.getText().toString());
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH),
                ((ListView) main.findViewById(R.id.listadni)).getAdapter().getCount());
        assertNotNull(main.getSupportActionBar());
    }

    @Test
    public void scheduleShowsDefaultShiftsAndHolidays() {
        HarmonogramPlus main = start();
        assertEquals("ABCD", header(main));
        // A od 5.10.2010, B..D co 4 dni: 1111222233330000
        LocalDate today = LocalDate.now();
        for (int day = 1; day <= today.lengthOfMonth(); day++) {
            long days = ChronoUnit.DAYS.between(LocalDate.of(2010, 10, 5), today.withDayOfMonth(day));
            for (int squad = 0; squad < 4; squad++) {
                // floorMod keeps the index in 0..15 even before a squad's start. For 9 Oct 2010,
                // days is 4: squad A gets index 4 ('2'), B gets index 0 ('1'), and C gets index 12
                // ('0'), which shows as an empty cell.
                char shift = "1111222233330000".charAt((int) Math.floorMod(days - 4 * squad, 16));
                assertEquals(shift == '0' ? "" : Character.toString(shift),
                        text(row(main, day), new int[]{R.id.sq1, R.id.sq2, R.id.sq3, R.id.sq4}[squad]));
            }
        }
        show(main, 2026, 11);
        int red = ContextCompat.getColor(main, R.color.holiday);
        assertEquals(red, ((TextView) row(main, 24).findViewById(R.id.day)).getCurrentTextColor());
        assertEquals(red, ((TextView) row(main, 25).findViewById(R.id.day)).getCurrentTextColor());
        // 23 to 25 December 2026 fall on Wednesday to Friday. The day of the week therefore cannot
        // account for the 24th and 25th being in the holiday colour while the 23rd is opaque
        // black.
        assertEquals(0xff000000, ((TextView) row(main, 23).findViewById(R.id.day)).getCurrentTextColor());
    }

    /**
     * The touch moves 350 px along a fixed y in 40 ms, with one MOVE halfway. Right to left goes
     * to the next month, and left to right goes to the previous one.
     */
    private static void fling(HarmonogramPlus main, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void yearButtonsSpinnerAndSwipeChangeMonth() {
        HarmonogramPlus main = start();
        show(main, 2026, 11);
        main.findViewById(R.id.up).performClick();
        assertEquals(2027, HarmonogramPlus.sel_year);
        // The month after December 2027 rolls over to January 2028, and the back fling crosses the
        // same boundary.
        fling(main, 400, 50);
        assertEquals(2028, HarmonogramPlus.sel_year);
        assertEquals(0, HarmonogramPlus.sel_month);
        fling(main, 50, 400);
        assertEquals(2027, HarmonogramPlus.sel_year);
        assertEquals(11, HarmonogramPlus.sel_month);
        main.findViewById(R.id.down).performClick();
        // Position 1 is February, which has 28 days in 2026. Idling lets the spinner listener
        // rebuild the list.
        main.sg_months.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(28, ((ListView) main.findViewById(R.id.listadni)).getAdapter().getCount());
        assertEquals(2026, HarmonogramPlus.sel_year);
    }

    /**
     * Clicks entry view, passed as both position and id. It then returns the newly built row for
     * day 5, the day that holds the test note.
     */
    private static View choose(HarmonogramPlus main, int view) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.toggle_view));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, view, view);
        shadowOf(Looper.getMainLooper()).idle();
        return row(main, 5);
    }

    @Test
    public void viewToggleShowsAllSquadsOwnSquadAndNotes() {
        // commit() writes synchronously, so MY_SQUAD is stored before the activity reads profile
        // 1.
        ProfileManager.getProfilePrefs(RuntimeEnvironment.getApplication(), 1).edit().putInt("MY_SQUAD", 2).commit();
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        // December is passed as 12 here, while show() below takes spinner position 11 for the same
        // month.
        db.put(DbHelper.NOTES, 1, 2026, 12, 5, "Szkolenie", 0);
        db.close();
        HarmonogramPlus main = start();
        show(main, 2026, 11);

        View row = choose(main, 1);
        assertEquals("B", header(main));
        assertNull(row.findViewById(R.id.sq2));
        assertNull(row.findViewById(R.id.note));
        row = choose(main, 2);
        assertEquals("B", header(main));
        assertEquals("Szkolenie", text(row, R.id.note));
        row = choose(main, 0);
        assertEquals("ABCD", header(main));
        assertNotNull(row.findViewById(R.id.sq4));
    }
}
