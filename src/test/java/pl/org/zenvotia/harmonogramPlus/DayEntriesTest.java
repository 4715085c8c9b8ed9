/*
 * Exercises per-day entries from the main screen's list for one month with squad 1 as the user's
 * own squad. The helpers tap a day's cell or long-click its row, then reach the fragment placed in
 * note_placeholder after the looper runs. Results are checked through the cell background colours,
 * the text in the cells, and the list screens opened from the drawer. Those list screens are also
 * where entries are removed.
 */
package pl.org.zenvotia.harmonogramPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Notes, days off and work days through the main screen (December 2026, own squad A).
 */
@RunWith(RobolectricTestRunner.class)
public class DayEntriesTest {
    private HarmonogramPlus main;

    @Before
    public void setUp() {
        main = MainScreenTest.start();
        ProfileManager.getActiveProfilePrefs(main).edit().putInt("MY_SQUAD", 1).commit();
        // Month 11 is December in Calendar's 0-based numbering.
        MainScreenTest.show(main, 2026, 11);
    }

    private View popup() {
        // The fragment transaction is committed asynchronously, so the looper must run before the
        // fragment's view exists.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.note_placeholder).requireView();
    }

    private View dayMenu(int day, int item) {
        MainScreenTest.row(main, day).findViewById(R.id.day).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Simulates choosing the menu item with the given id, not its position.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        return popup();
    }

    private int color(int day, int id) {
        return ((ColorDrawable) MainScreenTest.row(main, day).findViewById(id).getBackground()).getColor();
    }

    private ListView list(Class<? extends ListNote> screen) {
        // Only ListDW and WorkDaysList are passed in; anything other than ListDW opens the
        // work-days item.
        return DrawerScreensTest.open(main, screen == ListDW.class ? R.id.item_addDW : R.id.item_addWD, screen)
                .findViewById(R.id.list);
    }

    private View note(int day) {
        ListView lv = main.findViewById(R.id.listadni);
        // Rows are 0-based, so day n is position n - 1 and id n - 1.
        lv.getOnItemLongClickListener().onItemLongClick(lv, MainScreenTest.row(main, day), day - 1, day - 1);
        return popup();
    }

    @Test
    public void noteIsSavedEditedAndDeletedByEmptyText() {
        View note = note(5);
        ((EditText) note.findViewById(R.id.note_text)).setText("Szkolenie");
        note.findViewById(R.id.popup_save).performClick();
        assertEquals(ContextCompat.getColor(main, R.color.note), color(5, R.id.day));
        assertEquals("Szkolenie", main.getNote(5).getTextStr());

        note = note(5);
        EditText text = note.findViewById(R.id.note_text);
        assertEquals("Szkolenie", text.getText().toString());
        // Saving an empty text removes the note instead of storing an empty one.
        text.setText("");
        note.findViewById(R.id.popup_save).performClick();
        assertNull(main.getNote(5));
    }

    @Test
    public void dayOffIsMarkedListedAndRemovedThere() {
        // 7.12.2026 A ma zmianę 1
        dayMenu(7, 1).findViewById(R.id.popup_save).performClick();
        assertEquals(ContextCompat.getColor(main, R.color.dayoff), color(7, R.id.sq1));
        ListView list = list(ListDW.class);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        // The main list is redrawn explicitly before the colour check, because the assertion must
        // see the cleared day off.
        main.show_schedule();
        assertEquals(ContextCompat.getColor(main, R.color.my_squad), color(7, R.id.sq1));
    }

    @Test
    public void workDayOnDayOffShowsItsShiftAndIsListed() {
        // 1.12.2026 A ma wolne
        assertEquals("", MainScreenTest.text(MainScreenTest.row(main, 1), R.id.sq1));
        // RadioGroup.check takes a view id, so this selects the radio button whose id is 2; the
        // asserted cell text "2" shows the work day was stored with shift 2.
        View popup = dayMenu(1, 2);
        ((RadioGroup) popup.findViewById(R.id.wd_shifts)).check(2);
        popup.findViewById(R.id.popup_save).performClick();
        assertEquals("2", MainScreenTest.text(MainScreenTest.row(main, 1), R.id.sq1));
        // The list row is the date followed by two spaces and the shift; no NAME_2 is set, so the
        // number itself is shown.
        assertEquals("01.12.2026  2", list(WorkDaysList.class).getAdapter().getItem(0));
    }
}
