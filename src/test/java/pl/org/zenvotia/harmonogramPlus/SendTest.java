/*
 * Robolectric tests of the send menu. sendChoice opens the main screen on February 2026 and picks
 * an entry from the send dialog. Each test then expects a chooser intent and reads the file left
 * in the cache directory under the name "media". Native graphics mode makes Robolectric encode and
 * decode real image data, so the JPEG's size can be checked.
 */
package pl.org.zenvotia.harmonogramPlus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendTest {

    /**
     * AlarmTest.Media is registered for authority "media" before the activity starts. which is the
     * dialog position: 0 for the month image, 2 for the settings file.
     */
    private static HarmonogramPlus sendChoice(int which) {
        org.robolectric.Robolectric.setupContentProvider(AlarmTest.Media.class, "media");
        HarmonogramPlus main = MainScreenTest.start();
        MainScreenTest.show(main, 2026, 1);
        main.onNavigationItemSelected(new RoboMenuItem(R.id.item_send));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void monthIsSentAsJpegOfTheTable() {
        HarmonogramPlus main = sendChoice(0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        Bitmap jpg = BitmapFactory.decodeFile(new File(main.getCacheDir(), "media").getPath());
        // 4 ekipy + dzień i dzień tygodnia; 28 dni + tytuł i nagłówek
        assertEquals(6 * GenerateJPG.CELL_W, jpg.getWidth());
        // February 2026 has 28 days, which fixes the height. A 31-day month would give 33 rows.
        assertEquals(30 * GenerateJPG.CELL_H, jpg.getHeight());
    }

    @Test
    public void settingsFileReadsBackToProfileKeys() throws Exception {
        ProfileManager.getProfilePrefs(org.robolectric.RuntimeEnvironment.getApplication(), 1).edit()
                .putInt("TYPE", 7).putString("TYPE_CUSTOM", "1100").putString("NAME_B", "Beta").commit();
        HarmonogramPlus main = sendChoice(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        Properties file = new Properties();
        try (FileInputStream in = new FileInputStream(new File(main.getCacheDir(), "media"))) {
            file.load(in);
        }
        // The whole map must match, so any extra or missing key fails. Values are compared as the
        // strings that Properties reads back.
        Map<String, String> expected = new HashMap<>(Map.of("TYPE", "7", "TYPE_CUSTOM", "1100", "NAME_B", "Beta",
                "TYPE_CUSTOM_SQUAD_COUNT", "4", "TYPE_CUSTOM_HOURSDAY", "8", "TYPE_CUSTOM_CHANGES", "3",
                "TYPE_CUSTOM_HOLIDAY_OFF", "false", "TYPE_CUSTOM_SAT_SUN_OFF", "false", "E_DAY", "17"));
        for (String key : new String[]{"NAME_A", "NAME_C", "NAME_D", "NAME_E"})
            expected.put(key, key.substring(5));
        for (int i = 1; i <= 4; i++)
            expected.put("NAME_" + i, Integer.toString(i));
        for (char s = 'A'; s <= 'E'; s++) {
            expected.put(s + "_YEAR", "2010");
            expected.put(s + "_MONTH", "9");
            // putIfAbsent keeps E_DAY at 17. The formula alone gives 5, 9, 13, 17 and 21 for A to
            // E. With MONTH 9 counted from 0, A's date is 5 October 2010.
            expected.putIfAbsent(s + "_DAY", Integer.toString(5 + 4 * (s - 'A')));
        }
        assertEquals(expected, new HashMap<>((Map) file));
    }
}
