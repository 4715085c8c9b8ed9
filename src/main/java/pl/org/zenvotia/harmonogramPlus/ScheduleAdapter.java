/*
 * Fills one row per day, reusing recycled views, and makes the day number open a menu that leads
 * to the main activity's day-off or work-day popup. View type 0 shows one cell per squad up to
 * squadCount, with the own squad highlighted. The other types show only the own squad's shift, and
 * type 2 adds the note text.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Binds RowSchedule to list_row_2..5 (view type 0), list_row_single (1) and list_row_singlenotes (2).
 */
public class ScheduleAdapter extends ArrayAdapter<RowSchedule> {
    private static final int[] CELLS = {R.id.sq1, R.id.sq2, R.id.sq3, R.id.sq4, R.id.sq5};
    private final int layout;
    /**
     * Number of squad cells to fill; it must not exceed five, the length of CELLS and of each
     * row's squads.
     */
    private final int squadCount;
    private final int viewType;
    private final String[] weekdays;

    public ScheduleAdapter(Context context, int layout, ArrayList<RowSchedule> rows, int squadCount, int viewType) {
        super(context, layout, rows);
        this.layout = layout;
        this.squadCount = squadCount;
        this.viewType = viewType;
        weekdays = context.getResources().getStringArray(R.array.weekdays);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        RowSchedule row = getItem(position);
        Context ctx = getContext();

        // niedziela = 0 jak HarmonogramPlus.WEEKDAY_SUN
        int weekday = row.cal.get(Calendar.DAY_OF_WEEK) - 1;
        // Holidays and Sundays color both the day number and the weekday name; other days are
        // black.
        int dayColor = (row.holiday || weekday == HarmonogramPlus.WEEKDAY_SUN)
                ? ContextCompat.getColor(ctx, R.color.holiday) : Color.BLACK;
        TextView day = v.findViewById(R.id.day);
        day.setText(Integer.toString(row.cal.get(Calendar.DAY_OF_MONTH)));
        day.setTextColor(dayColor);
        day.setBackgroundColor(row.isNote ? ContextCompat.getColor(ctx, R.color.note) : Color.TRANSPARENT);
        // The listener is set on every bind, so a recycled view opens the menu for its current
        // row.
        day.setOnClickListener(view -> showDayMenu(view, row.cal));
        TextView weekdayView = v.findViewById(R.id.weekday);
        // weekdays must start with Sunday, since the index is DAY_OF_WEEK minus 1.
        weekdayView.setText(weekdays[weekday]);
        weekdayView.setTextColor(dayColor);

        // A day off recolors the own squad's cell in place of the normal squad color.
        int mineColor = ContextCompat.getColor(ctx, row.isoff ? R.color.dayoff : R.color.my_squad);
        if (viewType == 0) {
            for (int i = 0; i < squadCount; i++) {
                TextView cell = v.findViewById(CELLS[i]);
                cell.setText(row.squads[i]);
                // mySquad is 1-based; when it is 0, no cell matches and none is highlighted.
                cell.setBackgroundColor(i + 1 == row.mySquad ? mineColor : Color.TRANSPARENT);
            }
        } else {
            // bez własnej ekipy pokazana jest ekipa A, jak w nagłówku
            TextView cell = v.findViewById(R.id.sq1);
            // mySquad 0 becomes index 0; mySquad 3 reads squads[2], squad C.
            cell.setText(row.squads[Math.max(row.mySquad, 1) - 1]);
            cell.setBackgroundColor(mineColor);
            if (viewType == 2)
                ((TextView) v.findViewById(R.id.note)).setText(row.noteTxt);
        }
        return v;
    }

    // menu dnia: dzień wolny albo dzień pracujący (miesiąc 1-12, jak w bazie)
    private void showDayMenu(View anchor, Calendar cal) {
        // The adapter's context must be HarmonogramPlus, or this cast throws.
        HarmonogramPlus main = (HarmonogramPlus) getContext();
        int year = cal.get(Calendar.YEAR);
        // Calendar months are 0-based, so January becomes 1 here before it reaches the popups.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        PopupMenu menu = new PopupMenu(main, anchor);
        menu.getMenu().add(0, 1, 0, R.string.row_dayoff);
        menu.getMenu().add(0, 2, 0, R.string.row_workday);
        menu.setOnMenuItemClickListener(item -> {
            // Item id 1 is the day-off entry and 2 is the work-day entry, as added above.
            if (item.getItemId() == 1)
                main.showDayOffPopup(year, month, day);
            else
                main.showWdPopup(year, month, day);
            return true;
        });
        menu.show();
    }
}
