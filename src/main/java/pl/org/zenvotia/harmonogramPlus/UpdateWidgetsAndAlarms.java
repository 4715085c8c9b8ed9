/*
 * Re-applies the scheduled alarm after a change of settings by delegating to
 * SetAlarmClockSchedule.update.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.content.Context;

/**
 * After a profile or licence change: the app has no widgets, so only the alarm is set again.
 */
public class UpdateWidgetsAndAlarms {

    public static void Update(Context context) {
        SetAlarmClockSchedule.update(context);
    }
}
