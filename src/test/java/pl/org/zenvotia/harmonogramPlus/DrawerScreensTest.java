/*
 * Tests the screens opened from the navigation drawer on the main screen: settings, profiles,
 * donation and holidays. open checks that the right activity is launched and builds it from the
 * launched intent. returnTo hands that activity's result back to the main screen. The main screen
 * is then checked through its header, its day rows and the stored preferences.
 */
package pl.org.zenvotia.harmonogramPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Screens of the drawer: settings, profiles, registration and holidays.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    // ekran z menu bocznego i jego wynik wracający do ekranu głównego
    static <T extends Activity> T open(HarmonogramPlus main, int item, Class<T> screen) {
        main.onNavigationItemSelected(new RoboMenuItem(item));
        // peek leaves the intent queued, so returnTo can still consume it with
        // getNextStartedActivity.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void returnTo(HarmonogramPlus main, Activity screen) {
        assertTrue(screen.isFinishing());
        // Delivers the finished screen's result code and data to the main screen as
        // onActivityResult would, then runs the looper so the redraw happens.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly, or null if
     * none does.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void settingsSaveCustomSystemAndRedraw() {
        HarmonogramPlus main = MainScreenTest.start();
        MainScreenTest.show(main, 2026, 11);
        ProgramPreferences prefs = open(main, R.id.item_settings, ProgramPreferences.class);
        assertEquals("A", ((EditText) prefs.findViewById(R.id.pref_name_a)).getText().toString());
        ((RadioButton) prefs.findViewById(R.id.pref_type7)).setChecked(true);
        // Pattern "111000" starting on the 1st gives positions 0 to 2 as '1', so days 1 to 3 show
        // shift 1, and day 4, position 3, is '0' and shows an empty cell.
        type(prefs, R.id.pref_custom, "111000");
        ((Spinner) prefs.findViewById(R.id.pref_squad_count)).setSelection(1);
        // The asserted header "XYZ" shows that the spinner position chosen above gives three
        // squads.
        type(prefs, R.id.pref_name_a, "X");
        type(prefs, R.id.pref_name_b, "Y");
        type(prefs, R.id.pref_name_c, "Z");
        type(prefs, R.id.pref_date_a, "2026-12-01");
        ((Spinner) prefs.findViewById(R.id.pref_my_squad)).setSelection(2);
        // The save must finish the screen; returnTo asserts that before passing the result back.
        prefs.findViewById(R.id.pref_save).performClick();
        returnTo(main, prefs);

        assertEquals("XYZ", MainScreenTest.header(main));
        View row = MainScreenTest.row(main, 3);
        assertEquals("1", MainScreenTest.text(row, R.id.sq1));
        assertEquals(ContextCompat.getColor(main, R.color.my_squad),
                ((android.graphics.drawable.ColorDrawable) row.findViewById(R.id.sq2).getBackground()).getColor());
        assertEquals("", MainScreenTest.text(MainScreenTest.row(main, 4), R.id.sq1));
    }

    @Test
    public void settingsRefuseEmptyOrForeignPattern() {
        // Each input is expected to be refused with the bad-pattern toast while the screen stays
        // open.
        for (String pattern : new String[]{"", "11a2", "1150"}) {
            ProgramPreferences prefs = Robolectric.buildActivity(ProgramPreferences.class).setup().get();
            ((RadioButton) prefs.findViewById(R.id.pref_type7)).setChecked(true);
            type(prefs, R.id.pref_custom, pattern);
            prefs.findViewById(R.id.pref_save).performClick();
            assertFalse(prefs.isFinishing());
            assertEquals(prefs.getString(R.string.pref_bad_pattern), ShadowToast.getTextOfLatestToast());
        }
        // None of the refused saves may write the system type.
        assertFalse(ProfileManager.getActiveProfilePrefs(RuntimeEnvironment.getApplication()).contains("TYPE"));
    }

    @Test
    public void addedProfileIsSwitchedToWithItsOwnSettings() {
        HarmonogramPlus main = MainScreenTest.start();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.item_profile));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = shadowOf(main).peekNextStartedActivity();
        ProfileAddEdit profiles = Robolectric.buildActivity(ProfileAddEdit.class, edit).setup().get();
        // An add with an empty name is refused with a toast, and no profile is created.
        profiles.findViewById(R.id.profile_add).performClick();
        assertEquals(profiles.getString(R.string.profile_noname), ShadowToast.getTextOfLatestToast());
        type(profiles, R.id.profile_name, "Praca");
        profiles.findViewById(R.id.profile_add).performClick();
        // Two rows: the existing profile and the newly added one.
        assertEquals(2, ((ListView) profiles.findViewById(R.id.profile_list)).getAdapter().getCount());
        profiles.finish();
        returnTo(main, profiles);

        // Written straight into profile 2's preferences, so the header seen after switching can
        // only come from that profile's own settings.
        ProfileManager.getProfilePrefs(main, 2).edit().putInt("TYPE", 8).commit();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.item_profile));
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The profile is picked by clicking the dialog row that shows its name.
        withText(dialog.getWindow().getDecorView(), "Praca").performClick();
        // The default 1 is the first profile's id, so a stored 2 proves the switch took place.
        assertEquals(2L, ProfileManager.getGlobalPrefs(main).getLong("SEL_PROFILE", 1));
        assertEquals("ABCDE", MainScreenTest.header(main));
    }

    @Test
    public void unregisteredStartShowsAdAndDonationRefusesBadSerial() {
        HarmonogramPlus main = MainScreenTest.start();
        ViewGroup ads = main.findViewById(R.id.pole_adv);
        // Without registration, the ad view is added as the first child of the ad area.
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // bez klucza nie ma sprawdzania online
        assertFalse(ProfileManager.getGlobalPrefs(main).contains("INSTALLATION_ID"));

        Donation donation = open(main, R.id.item_donation, Donation.class);
        // Each pair is refused with the same toast, and nothing is stored.
        for (String[] pair : new String[][]{{"", ""}, {"jan@example.com", ""}, {"jan@example.com", "MEUCIQ-1234"}}) {
            type(donation, R.id.don_email, pair[0]);
            type(donation, R.id.don_sn, pair[1]);
            donation.findViewById(R.id.don_save).performClick();
            assertEquals(donation.getString(R.string.don_wrong), ShadowToast.getTextOfLatestToast());
        }
        // After the loop the screen is still open and no serial has been saved.
        assertFalse(donation.isFinishing());
        assertFalse(ProfileManager.getGlobalPrefs(main).contains("USER_SN"));
    }

    @Test
    public void holidayTapReturnsItsMonth() {
        HarmonogramPlus main = MainScreenTest.start();
        MainScreenTest.show(main, 2026, 0);
        Holidays holidays = open(main, R.id.item_holidays, Holidays.class);
        ListView list = holidays.findViewById(R.id.list);
        // Fourteen entries, matching the Polish holiday count checked in HarmonogramCalcTest.
        assertEquals(14, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(5).toString().startsWith("03.05.2026"));
        list.performItemClick(null, 5, 5);
        returnTo(main, holidays);
        // The tapped entry's date is in the fifth month, which is spinner position 4 in 0-based
        // numbering, and its year becomes sel_year.
        assertEquals(4, main.sg_months.getSelectedItemPosition());
        assertEquals(2026, HarmonogramPlus.sel_year);
    }
}
