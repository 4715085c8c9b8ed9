/*
 * Both actions end in update(), which rebuilds the SHOW_ALARM broadcast from the global alarm
 * settings and finds the next alarm time with nextAlarm(). It then either cancels the pending
 * broadcast or sets it as an alarm clock. Showing an alarm therefore always schedules the
 * following one, so alarms are chained one at a time.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Calendar;

/**
 * UPDATE_ALARM sets (or cancels) the next alarm from the GLOBAL_ALARM_* settings; SHOW_ALARM, sent
 * by the alarm itself, shows the alarm and sets the next one.
 */
public class SetAlarmClockSchedule extends BroadcastReceiver {
    static final String SHOW_ALARM = "pl.org.zenvotia.harmonogramPlus.SHOW_ALARM";
    /**
     * Default HHMM per shift number: shift 1 at 600 is 06:00, shift 2 is 14:00, shifts 3 and 4 are
     * 22:00. Index 0 is never read, because the shift must be above 0.
     */
    private static final int[] DEFAULT_TIMES = {0, 600, 1400, 2200, 2200};

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SHOW_ALARM.equals(intent.getAction()))
            NotificationAlarnClockCreate.show(context, intent);
        update(context);
    }

    static void update(Context context) {
        SharedPreferences g = ProfileManager.getGlobalPrefs(context);
        Intent show = NotificationAlarnClockCreate.create(context, g.getString("GLOBAL_ALARM_URI", ""),
                g.getBoolean("GLOBAL_ALARM_SNOOZE_ON", false), g.getInt("GLOBAL_ALARM_SNOOZE_ON_MIN", 0),
                g.getBoolean("GLOBAL_ALARM_SHAKE_ALARM_OFF", false));
        Calendar next = g.getBoolean("GLOBAL_ALARM_ON", false)
                ? nextAlarm(context, Calendar.getInstance(), show) : null;
        // Request code 0 and an equal intent match the earlier PendingIntent, so
        // FLAG_UPDATE_CURRENT refreshes its extras and cancel finds it.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, show,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (next == null)
            am.cancel(pending);
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms())
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(next.getTimeInMillis(), null), pending);
    }

    /**
     * The first time after now at which squad GLOBAL_ALARM_SQUAD of profile GLOBAL_ALARM_PROFILE
     * starts a shift k with GLOBAL_ALARM_CHk on, at GLOBAL_ALARM_TIMEk (HHMM), on a day with no
     * day-off entry; null when there is none within 400 days. Puts V_SQUAD and V_CHANGE in show.
     */
    static Calendar nextAlarm(Context context, Calendar now, Intent show) {
        SharedPreferences g = ProfileManager.getGlobalPrefs(context);
        long profile = g.getLong("GLOBAL_ALARM_PROFILE", 1);
        int squad = g.getInt("GLOBAL_ALARM_SQUAD", 1);
        HarmonogramCalc hc = new HarmonogramCalc(context, profile);
        try {
            // A clone, so advancing day leaves now untouched for the after() check.
            Calendar day = (Calendar) now.clone();
            for (int i = 0; i < 400; i++) {
                int shift = hc.getShiftDayInt(squad, day);
                // A day counts when the squad has shift k, alarm k is enabled and getOFF_ID gives
                // 0 for that day.
                if (shift > 0 && g.getBoolean("GLOBAL_ALARM_CH" + shift, false) && hc.getOFF_ID(squad, day) == 0) {
                    int time = g.getInt("GLOBAL_ALARM_TIME" + shift, DEFAULT_TIMES[shift]);
                    Calendar alarm = (Calendar) day.clone();
                    // The HHMM int is split by 100: 1430 gives hour 14 and minute 30.
                    alarm.set(Calendar.HOUR_OF_DAY, time / 100);
                    alarm.set(Calendar.MINUTE, time % 100);
                    alarm.set(Calendar.SECOND, 0);
                    alarm.set(Calendar.MILLISECOND, 0);
                    // Today's shift whose time has already passed is skipped, and the search moves
                    // on to tomorrow.
                    if (alarm.after(now)) {
                        SharedPreferences p = ProfileManager.getProfilePrefs(context, profile);
                        // Squad 1 is letter A, squad 2 is B, and the profile's NAME_ value for
                        // that letter replaces the letter when set.
                        String letter = Character.toString((char) ('A' + squad - 1));
                        show.putExtra("V_SQUAD", p.getString("NAME_" + letter, letter));
                        show.putExtra("V_CHANGE", hc.getChangeDayStr(squad, day));
                        return alarm;
                    }
                }
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            return null;
        } finally {
            // Closes the calculator on both return paths.
            hc.close();
        }
    }
}
