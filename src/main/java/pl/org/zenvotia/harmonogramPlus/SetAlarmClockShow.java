/*
 * Shows the ringing alarm screen that the schedule's broadcast opens, with the squad and shift
 * taken from the intent's extras. The chosen ringtone plays in a loop where the platform allows
 * it. The screen closes through one of three paths: the stop button, the snooze button, or an
 * accelerometer shake when shaking is enabled. Each path calls finish(), so onDestroy is the one
 * place that silences the ringtone, drops the sensor listener and removes the alarm notification.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The ringing alarm (extras V_SQUAD, V_CHANGE, V_ALARM_URI, V_SNOOZE_ON, V_SNOOZE_MIN, V_SHAKE):
 * plays the ringtone until stopped, snoozes for the minutes, stops on a shake where allowed.
 */
public class SetAlarmClockShow extends AppCompatActivity implements SensorEventListener {
    // przyspieszenie (w g), od którego ruch liczy się jako potrząśnięcie
    private static final float SHAKE_G = 2.5f;
    /**
     * Stays null when no usable ringtone URI is given, and then the screen shows without sound;
     * onDestroy checks for null for the same reason.
     */
    Ringtone ringtone;
    /**
     * Assigned in onCreate before any use; onDestroy unregisters through it whether or not a
     * listener was added.
     */
    private SensorManager sensors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmshow);
        Intent in = getIntent();
        String squad = in.getStringExtra("V_SQUAD");
        TextView text = findViewById(R.id.alarm_text);
        // Without V_SQUAD a generic title is shown; otherwise the text is the squad on the first
        // line and the V_CHANGE shift on the second.
        text.setText(squad == null ? getString(R.string.alarm_title) : squad + "\n" + in.getStringExtra("V_CHANGE"));

        String uri = in.getStringExtra("V_ALARM_URI");
        // A null or empty extra skips the lookup, so the alarm screen stays silent rather than
        // failing.
        if (uri != null && !uri.isEmpty())
            ringtone = RingtoneManager.getRingtone(this, Uri.parse(uri));
        if (ringtone != null) {
            // Ringtone.setLooping exists only from Android 9 (API 28); on older systems the tone
            // plays once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                ringtone.setLooping(true);
            ringtone.play();
        }

        // Stop only closes the screen; the ringtone and notification are cleared in onDestroy.
        findViewById(R.id.alarm_stop).setOnClickListener(v -> finish());
        int minutes = in.getIntExtra("V_SNOOZE_MIN", 0);
        View snooze = findViewById(R.id.alarm_snooze);
        // The snooze button is shown only when snooze is enabled and the minutes are above zero;
        // with V_SNOOZE_MIN missing or 0 it is GONE.
        snooze.setVisibility(in.getBooleanExtra("V_SNOOZE_ON", false) && minutes > 0 ? View.VISIBLE : View.GONE);
        // new Intent(in) copies every extra, so the snoozed alarm rings again with the same squad,
        // shift, ringtone, snooze and shake settings. FLAG_IMMUTABLE is required for
        // PendingIntents on Android 12 and later.
        snooze.setOnClickListener(v -> {
            // ten sam alarm za podaną liczbę minut (osobny PendingIntent, aby UPDATE_ALARM go nie nadpisał)
            PendingIntent pending = PendingIntent.getBroadcast(this, 1, new Intent(in).setClass(this, SetAlarmClockSchedule.class)
                    .setAction(SetAlarmClockSchedule.SHOW_ALARM), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The long literal makes the product a long, so large minute counts cannot overflow
            // int: for 5 minutes this is now + 300000 ms.
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + minutes * 60000L, null), pending);
            finish();
        });

        // When the intent carries no V_SHAKE, the global GLOBAL_ALARM_SHAKE_ALARM_OFF setting
        // decides, defaulting to false.
        boolean shake = in.getBooleanExtra("V_SHAKE",
                ProfileManager.getGlobalPrefs(this).getBoolean("GLOBAL_ALARM_SHAKE_ALARM_OFF", false));
        sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (shake)
            sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onDestroy() {
        if (ringtone != null)
            ringtone.stop();
        sensors.unregisterListener(this);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NotificationAlarnClockCreate.NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // The acceleration magnitude is divided by Earth's gravity. At rest this gives about 9.81
        // / 9.81 = 1, which does not stop the alarm. A jolt of 30 m/s² gives about 3.06, which is
        // above 2.5 and closes the screen, and onDestroy then stops the tone.
        if (Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH > SHAKE_G)
            finish();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
