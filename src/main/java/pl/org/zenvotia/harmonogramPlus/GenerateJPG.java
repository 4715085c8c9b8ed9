/*
 * Renders one month of the active profile into a bitmap and writes it as a JPEG, taking shifts and
 * holidays from HarmonogramCalc and squad names from the profile settings. Failures are not
 * thrown: schedule records the exception for isError and getException and returns the file either
 * way, so callers must check isError after each call. The HarmonogramCalc is closed in finally on
 * every path.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Draws a month's table of the active profile (title, squad names, one row per day with each
 * squad's shift, holidays and Sundays in red) into a JPEG in getFilesDir().
 */
public class GenerateJPG {
    static final int CELL_W = 120;
    static final int CELL_H = 48;
    private final Context context;
    /**
     * Reset at the start of each schedule call, so it describes only the most recent one.
     */
    private Exception exception;

    public GenerateJPG(Context context) {
        this.context = context;
    }

    public boolean isError() {
        return exception != null;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Month 0-based; the picture is (squads + 2) cells wide and (days + 2) cells high.
     */
    public File schedule(int year, int month) {
        exception = null;
        File file = new File(context.getFilesDir(),
                String.format(Locale.ROOT, "harmonogram_%d_%02d.jpg", year, month + 1));
        HarmonogramCalc hc = new HarmonogramCalc(context, year, month);
        try (OutputStream out = new FileOutputStream(file)) {
            SharedPreferences settings = ProfileManager.getActiveProfilePrefs(context);
            int squads = hc.getSquadCount();
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // Clearing drops the current time, so the calendar sits at midnight GMT on day 1 and
            // weekday and holiday checks depend only on the date.
            cal.clear();
            cal.set(year, month, 1);
            int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            // For example, 4 squads and 31 days give 6 × 120 = 720 by 33 × 48 = 1584 pixels. The
            // two extra columns hold the day number and weekday, and the two extra rows hold the
            // title and header.
            int width = (squads + 2) * CELL_W;
            Bitmap bitmap = Bitmap.createBitmap(width, (days + 2) * CELL_H, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(CELL_H * 0.5f);
            paint.setTextAlign(Paint.Align.CENTER);
            // Baseline offset inside a cell, which puts text of half a cell's height roughly in
            // the vertical middle.
            float base = CELL_H * 0.68f;

            // tytuł: miesiąc i rok
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            String[] months = context.getResources().getStringArray(R.array.months);
            canvas.drawText(months[month] + " " + year, width / 2f, base, paint);
            // nagłówek z nazwami ekip
            paint.setColor(ProfileManager.getGlobalPrefs(context).getInt("COLOR_BACK_HEADER", 0xff7bbafd));
            canvas.drawRect(0, CELL_H, width, 2 * CELL_H, paint);
            paint.setColor(Color.BLACK);
            for (int s = 0; s < squads; s++) {
                String name = settings.getString("NAME_" + (char) ('A' + s), Character.toString((char) ('A' + s)));
                // Column s is centred at (s + 2.5) cell widths, the middle of its cell after the
                // two label columns; names default to the letters A, B and so on.
                canvas.drawText(name, (s + 2.5f) * CELL_W, CELL_H + base, paint);
            }
            paint.setTypeface(Typeface.DEFAULT);
            String[] weekdays = context.getResources().getStringArray(R.array.weekdays);
            int red = ContextCompat.getColor(context, R.color.holiday);
            for (int d = 1; d <= days; d++) {
                float y = (d + 1) * CELL_H;
                // Calendar.SUNDAY is 1, so this gives 0 for Sunday through 6 for Saturday, used as
                // the index into R.array.weekdays.
                int weekday = cal.get(Calendar.DAY_OF_WEEK) - 1;
                paint.setColor(hc.isHoliday(cal) || weekday == HarmonogramPlus.WEEKDAY_SUN ? red : Color.BLACK);
                canvas.drawText(Integer.toString(d), CELL_W / 2f, y + base, paint);
                canvas.drawText(weekdays[weekday], 1.5f * CELL_W, y + base, paint);
                paint.setColor(Color.BLACK);
                for (int s = 0; s < squads; s++)
                    canvas.drawText(hc.getChangeDayStr(s + 1, cal), (s + 2.5f) * CELL_W, y + base, paint);
                paint.setColor(Color.LTGRAY);
                // Grey line along the top edge of each day row.
                canvas.drawLine(0, y, width, y, paint);
                // Must stay last in the loop: the calendar moves one day per row, so the next
                // row's weekday and holiday checks see the next date.
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            // A false result from compress is turned into an exception, so it is recorded like any
            // other failure.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
                throw new java.io.IOException("JPEG");
        } catch (Exception e) {
            exception = e;
        } finally {
            hc.close();
        }
        return file;
    }
}
