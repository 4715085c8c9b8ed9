/*
 * create() builds the broadcast intent that carries the alarm settings as extras;
 * SetAlarmClockSchedule schedules it. When that broadcast arrives, show() copies all its extras
 * into an intent for SetAlarmClockShow. Below Android 8 that activity is started directly. From 8
 * on it goes through a high-importance channel and a notification whose tap and full-screen intent
 * both open it.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The broadcast that shows the alarm, and the alarm itself: below Android 8 SetAlarmClockShow is
 * started, from 8 on a high-priority notification opens it as a full-screen intent.
 */
public class NotificationAlarnClockCreate {
    static final String CHANNEL = "alarm";
    static final int NOTIFICATION_ID = 1;

    public static Intent create(Context context, String uri, boolean snoozeOn, int snoozeMin, boolean shake) {
        Intent intent = new Intent(context, SetAlarmClockSchedule.class);
        intent.setAction(SetAlarmClockSchedule.SHOW_ALARM);
        intent.putExtra("V_ALARM_URI", uri);
        intent.putExtra("V_SNOOZE_ON", snoozeOn);
        intent.putExtra("V_SNOOZE_MIN", snoozeMin);
        intent.putExtra("V_SHAKE", shake);
        return intent;
    }

    static void show(Context context, Intent alarm) {
        Intent activity = new Intent(context, SetAlarmClockShow.class);
        // putExtras copies every extra of the broadcast, including V_SQUAD and V_CHANGE, which
        // were added when the alarm time was computed.
        activity.putExtras(alarm);
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startActivity(activity);
            return;
        }
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Creating a channel that already exists does not add a second one, so doing this on every
        // alarm is enough.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.alarm_title),
                NotificationManager.IMPORTANCE_HIGH));
        PendingIntent full = PendingIntent.getActivity(context, 0, activity,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String squad = alarm.getStringExtra("V_SQUAD");
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(context.getString(R.string.alarm_title))
                .setContentText(squad == null ? "" : squad + " " + alarm.getStringExtra("V_CHANGE"))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setContentIntent(full)
                .setFullScreenIntent(full, true)
                .setAutoCancel(true);
        // The fixed id means a new alarm replaces any earlier one still shown.
        nm.notify(NOTIFICATION_ID, b.build());
    }
}
