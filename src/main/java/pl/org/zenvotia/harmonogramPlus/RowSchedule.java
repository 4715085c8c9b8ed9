/*
 * Plain holder filled once in the constructor and read by ScheduleAdapter. The five shift names go
 * into squads in order A to E, so index i is squad i+1, the 1-based number mySquad is compared
 * with.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.content.Context;

import java.util.Calendar;

/**
 * One day of the schedule list: the shift names of squads A..E (null past the squad count) and
 * the day's marks.
 */
public class RowSchedule {
    final String[] squads;
    final Calendar cal;
    final int mySquad;
    final boolean holiday;
    final boolean isNote;
    final String noteTxt;
    final boolean isoff;

    public RowSchedule(Context context, String A, String B, String C, String D, String E, Calendar cal,
                       int mySquad, boolean holiday, boolean isNote, String noteTxt, boolean isoff) {
        this.squads = new String[]{A, B, C, D, E};
        this.cal = cal;
        this.mySquad = mySquad;
        this.holiday = holiday;
        this.isNote = isNote;
        this.noteTxt = noteTxt;
        this.isoff = isoff;
    }
}
