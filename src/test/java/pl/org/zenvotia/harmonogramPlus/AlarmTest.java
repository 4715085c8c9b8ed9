/*
 * Drives the alarm flow under Robolectric: computing the next alarm time, saving the alarm setup,
 * refusing to save, and the test notification that leads to the snooze screen. A fake MediaStore
 * provider lets a picked ringtone resolve and be read. A second provider rejects queries to stand
 * for a ringtone the app can no longer open. Every test starts with exact alarms and notifications
 * granted, so the permission checks pass unless a test revokes one.
 */
package pl.org.zenvotia.harmonogramPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.CheckBox;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private Application app;
    private AlarmManager alarmManager;

    // MediaStore: dzwonek dla SetAlarm.setButtonRing i plik zapisywany przez wysyłanie
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Returns a single row with a title, so a ringtone looked up under the "media" authority
         * is treated as present.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.TITLE});
            c.addRow(new Object[]{"Dzwonek"});
            return c;
        }
        public String getType(Uri u) { return null; }
        /**
         * Appends "1" to the given URI, so an insert always reports a new row.
         */
        public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "1"); }
        public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
            // Every opened file is the same cache file, so a write and a later read through this
            // provider share content.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media"), ParcelFileDescriptor.parseMode(mode));
        }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    // dzwonek, do którego aplikacja straciła dostęp
    public static class Locked extends Media {
        /**
         * Throws on every query, so a saved URI under this authority cannot be read.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { throw new SecurityException(); }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarmManager = app.getSystemService(AlarmManager.class);
        // Both grants are set before each test because saving is refused when TestOKPermissions is
        // false.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.setupContentProvider(Media.class, "media");
    }

    private SetAlarm openSetAlarm(boolean withRing) {
        SetAlarm alarm = Robolectric.buildActivity(SetAlarm.class).setup().get();
        if (withRing)
            alarm.onActivityResult(SetAlarm.RESULT_FROM_MEDIASEL, Activity.RESULT_OK, new Intent().putExtra(
                    RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/1")));
        return alarm;
    }

    private static Calendar at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the minutes, seconds and milliseconds, so assertEquals against the
        // Calendar that nextAlarm returns compares the exact instant; month is 0-based.
        c.clear();
        c.set(year, month, day, hour, 0);
        return c;
    }

    @Test
    public void nextAlarmFollowsScheduleSkipsDayOffAndCrossesMonth() {
        // The alarm is enabled for shift 1 of squad 1 only.
        ProfileManager.getGlobalPrefs(app).edit().putBoolean("GLOBAL_ALARM_CH1", true)
                .putInt("GLOBAL_ALARM_SQUAD", 1).commit();
        // A ma zmianę 1 w dniach 20-21.01.2026 i 3-6.02.2026; 21.01 o 7:00 jest już po 6:00
        Intent show = new Intent();
        // Starting after that day's alarm hour, the search moves on to the next day on which squad
        // 1 has shift 1, and it writes the shift into the intent's extras.
        assertEquals(at(2026, 1, 3, 6), SetAlarmClockSchedule.nextAlarm(app, at(2026, 0, 21, 7), show));
        assertEquals("1", show.getStringExtra("V_CHANGE"));
        // At 5:00 the same day's 6:00 alarm is still ahead, so it is chosen.
        assertEquals(at(2026, 0, 21, 6), SetAlarmClockSchedule.nextAlarm(app, at(2026, 0, 21, 5), show));

        DbHelper db = new DbHelper(app);
        // db.put takes a 1-based month (2), while at() takes Calendar's 0-based month (1), so this
        // day off falls on the first candidate above and pushes the alarm to the following shift
        // day.
        db.put(DbHelper.DAYS_OFF, 1, 2026, 2, 3, null, 0);
        db.close();
        assertEquals(at(2026, 1, 4, 6), SetAlarmClockSchedule.nextAlarm(app, at(2026, 0, 21, 7), show));
    }

    @Test
    public void savedShiftSetsAlarmAndAllOffCancelsIt() {
        SetAlarm alarm = openSetAlarm(true);
        ((CheckBox) alarm.findViewById(R.id.seta_chz1)).setChecked(true);
        alarm.findViewById(R.id.btn_save).performClick();
        // Idles the main looper so that work posted by the save runs before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarm.isFinishing());
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertNotNull(next);
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(next.triggerAtTime);
        assertEquals(6, when.get(Calendar.HOUR_OF_DAY));
        HarmonogramCalc hc = new HarmonogramCalc(app, 1);
        // The scheduled instant falls on a day on which squad 1 has shift 1, the only shift
        // checked in the setup.
        assertEquals(1, hc.getShiftDayInt(1, when));
        hc.close();

        alarm = openSetAlarm(true);
        ((CheckBox) alarm.findViewById(R.id.seta_chz1)).setChecked(false);
        alarm.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default here is true, so the test passes only if saving stored an explicit false.
        assertFalse(ProfileManager.getGlobalPrefs(app).getBoolean("GLOBAL_ALARM_ON", true));
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void saveIsRefusedWithoutRingtoneOrPermissions() {
        // No ringtone is picked, so saving must fail with the no-ringtone toast and leave the
        // screen open.
        SetAlarm alarm = openSetAlarm(false);
        ((CheckBox) alarm.findViewById(R.id.seta_chz1)).setChecked(true);
        alarm.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.setalarm_noring), ShadowToast.getTextOfLatestToast());
        assertFalse(alarm.isFinishing());

        // zapisany dzwonek bez dostępu liczy się jak brak dzwonka
        Robolectric.setupContentProvider(Locked.class, "locked");
        // The saved URI points at the Locked provider, so loading it throws SecurityException, and
        // the screen must treat that as having no ringtone.
        ProfileManager.getGlobalPrefs(app).edit().putString("GLOBAL_ALARM_URI", "content://locked/1").commit();
        alarm = openSetAlarm(false);
        ((CheckBox) alarm.findViewById(R.id.seta_chz1)).setChecked(true);
        alarm.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.setalarm_noring), ShadowToast.getTextOfLatestToast());
        assertFalse(alarm.isFinishing());

        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        alarm = openSetAlarm(true);
        ((CheckBox) alarm.findViewById(R.id.seta_chz1)).setChecked(true);
        alarm.findViewById(R.id.btn_save).performClick();
        assertFalse(alarm.isFinishing());
        // With exact alarms denied, saving fails before any setting is written, so the key is
        // absent rather than false.
        assertFalse(ProfileManager.getGlobalPrefs(app).contains("GLOBAL_ALARM_ON"));
    }

    @Test
    public void testAlarmShowsNotificationWhoseScreenSnoozes() {
        SetAlarm alarm = openSetAlarm(true);
        // The test button posts the same notification a real alarm does.
        alarm.findViewById(R.id.seta_test).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(NotificationAlarnClockCreate.NOTIFICATION_ID);
        assertNotNull(n);
        // The notification's full-screen intent must open the ringing screen; its saved intent is
        // reused to start that screen directly.
        Intent screen = shadowOf(n.fullScreenIntent).getSavedIntent();
        assertEquals(SetAlarmClockShow.class.getName(), screen.getComponent().getClassName());

        screen.putExtra("V_SNOOZE_ON", true).putExtra("V_SNOOZE_MIN", 5);
        SetAlarmClockShow show = Robolectric.buildActivity(SetAlarmClockShow.class, screen).setup().get();
        long before = System.currentTimeMillis();
        show.findViewById(R.id.alarm_snooze).performClick();
        assertTrue(show.isFinishing());
        ShadowAlarmManager.ScheduledAlarm snooze = shadowOf(alarmManager).peekNextScheduledAlarm();
        // Five minutes is 300000 ms; the 2000 ms tolerance covers the time between reading the
        // clock and the click.
        assertEquals(before + 5 * 60000L, snooze.triggerAtTime, 2000);
    }
}
