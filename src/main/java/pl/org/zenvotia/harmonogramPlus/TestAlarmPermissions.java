/*
 * Checks the two grants the alarm depends on: scheduling exact alarms and posting notifications.
 * Each grant counts as held on Android versions that do not have it. TestOKPermissions gives the
 * combined answer without showing anything. TestAndShowDialog lists the missing grants and can
 * send the user to grant them, but it handles only one missing grant per tap.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * What the alarm needs: exact alarms (Android 12+) and notifications (Android 13+).
 */
public class TestAlarmPermissions {
    /**
     * Request code passed to requestPermissions; the activity's onRequestPermissionsResult
     * receives it back with the user's answer.
     */
    static final int REQUEST_NOTIFICATIONS = 2;

    private static boolean exactAlarms(Context context) {
        // Before Android 12 (S) exact alarms need no grant, so only newer systems ask
        // AlarmManager.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
    }

    private static boolean notifications(Context context) {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); older
        // systems always pass.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean TestOKPermissions(Context context) {
        // Both must hold; callers such as the alarm setup refuse to save when this is false.
        return exactAlarms(context) && notifications(context);
    }

    /**
     * A dialog names what is missing and, with request, leads to the system's setting or request;
     * with showOk and nothing missing it says so.
     */
    public static void TestAndShowDialog(Activity activity, boolean request, boolean showOk) {
        boolean alarms = exactAlarms(activity);
        boolean notify = notifications(activity);
        if (alarms && notify) {
            if (showOk)
                new AlertDialog.Builder(activity).setMessage(R.string.perm_ok)
                        .setPositiveButton(android.R.string.ok, null).show();
            return;
        }
        // Each missing grant adds its own line starting with "- ", so both lines appear when both
        // grants are missing.
        StringBuilder message = new StringBuilder(activity.getString(R.string.perm_missing));
        if (!alarms)
            message.append("\n- ").append(activity.getString(R.string.perm_alarms));
        if (!notify)
            message.append("\n- ").append(activity.getString(R.string.perm_notifications));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.perm_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, !request ? null : (dialog, which) -> {
                    // When both grants are missing, only the exact-alarm settings screen opens;
                    // the notification request needs a second pass through this dialog.
                    if (!alarms)
                        activity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                                Uri.parse("package:" + activity.getPackageName())));
                    else
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATIONS);
                })
                .show();
    }
}
