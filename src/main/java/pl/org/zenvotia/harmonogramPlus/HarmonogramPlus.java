/*
 * Runs the main screen of a shift-schedule app: a month list with one row per day, showing each
 * squad's shift together with holiday, note and day-off markers. The displayed month comes from
 * the month spinner and the year text field, and show_schedule re-reads both every time it runs.
 * Swipes, the up/down year buttons, returns from other screens, profile or view changes and
 * onResume all redraw the list through show_schedule. In onCreate, an active serial number turns
 * on a once-a-day online check; otherwise the consent flow and a banner ad start. Rows can be
 * exported as a JPG and the active profile's settings as a file, using direct external-storage
 * copies before Android 10 and MediaStore writes from Android 10 on.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The activity registers itself as the drawer's item listener in onCreate, so menu taps arrive at
 * onNavigationItemSelected.
 */
public class HarmonogramPlus extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Filled each time the profile dialog opens and read by nothing else.
     */
    static ArrayList<ProfileManager.Profile> profilesList = null;
    /**
     * Holds the notes of the month on screen and is replaced by each show_schedule run. getNote
     * scans this list by day number, so it has to be filled before any row lookup, including the
     * long-click handler.
     */
    ArrayList<Note> notes = null;
    /**
     * Stays null until loadAd creates the banner, which is why onResume, onPause, onDestroy and
     * the donation result all check for null before touching it.
     */
    AdView adView = null;
    /**
     * Fed every touch by dispatchTouchEvent, so month swipes are detected even over the list view.
     */
    private GestureDetector gDetector;
    /**
     * Holds a 0-based Calendar month (0 = January, 11 = December) and a full year. These are
     * static, so every instance of this class shares them, and show_schedule overwrites them from
     * the spinner and the year field on each redraw.
     */
    public static int sel_month, sel_year;
    ListView lv;
    /**
     * The text of this field is the source of truth for the year: the buttons and show_schedule
     * parse it with Integer.parseInt.
     */
    TextView tg__year;
    /**
     * The selected position equals the Calendar month index, and selecting an item triggers
     * show_schedule through the listener set in onCreate.
     */
    Spinner sg_months;
    /**
     * Kept as a field because the consent callbacks in loadAd and loadForm read its status after
     * the request completes.
     */
    private ConsentInformation consentInformation;

    // szuflada jest w trakcie przesuwania - gesty przewijania miesięcy są wtedy ignorowane
    boolean drawerOpening = false;

    /**
     * These result codes come back through launchActivity and select the refresh step in the
     * result callback registered at the end of onCreate.
     */
    final static int RESULT_FROM_HOLIDAY = 1;
    final static int RESULT_FROM_DONATION = 2;
    final static int RESULT_FROM_PROFILE = 3;
    final static int RESULT_FROM_PREFERENCES = 4;
    final static int RESULT_FROM_DONATION_UNREG = 5;
    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult. It
     * shares the value 1 with RESULT_FROM_HOLIDAY, but the two travel on separate callbacks.
     */
    final static int RETURN_FROM_PERMISSION_STORAGE = 1;

    /**
     * Weekday numbering runs from Sunday = 0 to Saturday = 6, unlike Calendar's DAY_OF_WEEK, where
     * Sunday is 1 and Saturday is 7.
     */
    final static int WEEKDAY_MON = 1;
    final static int WEEKDAY_TUE = 2;
    final static int WEEKDAY_WED = 3;
    final static int WEEKDAY_THU = 4;
    final static int WEEKDAY_FRI = 5;
    final static int WEEKDAY_SAT = 6;
    final static int WEEKDAY_SUN = 0;

    /**
     * The user's own squad number taken from the active profile. Zero means none is chosen, which
     * turns off day-off marking in show_schedule; 1 to 5 map to the squads A to E.
     */
    int mySquad;

    /**
     * Used for the screens whose result should refresh this activity: holidays, donation, settings
     * and profile editing. The other screens are started with plain startActivity.
     */
    ActivityResultLauncher<Intent> launchActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // On the first run COUNTRY is still 0, so it is seeded from the device language: 2 when
        // the language code is "cs", otherwise 1.
        SharedPreferences settings = ProfileManager.getActiveProfilePrefs(this);
        int country = settings.getInt("COUNTRY", 0);
        if(country == 0) {
            SharedPreferences.Editor editor = settings.edit();
            if(Locale.getDefault().getLanguage().equals("cs"))
                editor.putInt("COUNTRY", 2);
            else
                editor.putInt("COUNTRY", 1);
            editor.apply();
        }

        // Declared final because the fling callback below reads it to ignore swipes while the
        // drawer is open.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Tracks whether the drawer is moving. A slide sets the flag and reaching either end state
        // clears it, so a drag that opens the drawer is not also taken as a month swipe.
        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpening = false;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpening = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                drawerOpening = true;
            }
        };

        drawer.addDrawerListener(drawerListener);

        // Added after the custom listener, so both receive drawer events: the toggle animates the
        // toolbar icon, and the custom listener keeps drawerOpening up to date.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Turns horizontal flings anywhere on the screen into month changes. The callbacks return
        // false, so the gesture does not consume the touches and the list still scrolls and clicks
        // normally.
        gDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            // All three limits are raw pixels and velocities in pixels per second, not dp, so the
            // required swipe length depends on screen density.
            private static final int SWIPE_MAX_OFF_PATH = 250;
            private static final int SWIPE_MIN_DISTANCE = 120;
            private static final int SWIPE_THRESHOLD_VELOCITY = 200;

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                try {
                    // A fling made while the drawer is open, or while it is sliding, belongs to
                    // the drawer and must not change the month.
                    if (drawer.isDrawerOpen(GravityCompat.START))
                        return false;

                    if (drawerOpening)
                        return false;

                    // Mostly vertical flings are rejected. For example, a finger that moves 300 px
                    // up or down exceeds 250 and counts as a list scroll, not a month swipe.
                    if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                        return false;

                    // A right-to-left fling moves forward. For example, a start x of 600 and an
                    // end x of 450 give 150 > 120, and with speed above 200 px/s the month
                    // advances.
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        // Wraps the year: from December (11) the month becomes January (0) and the
                        // year increases by one. The backward branch mirrors this, going from
                        // January to December of the previous year.
                        if(sel_month < Calendar.DECEMBER)
                            sel_month++;
                        else {
                            sel_month = Calendar.JANUARY;
                            sel_year++;
                        }
                        // The year field is written before the spinner moves, because the
                        // spinner's listener calls show_schedule, which parses the year back from
                        // this field.
                        tg__year.setText(Integer.toString(sel_year));
                        sg_months.setSelection(sel_month);
                        return false;
                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        if(sel_month > Calendar.JANUARY)
                            sel_month--;
                        else {
                            sel_month = Calendar.DECEMBER;
                            sel_year--;
                        }
                        tg__year.setText(Integer.toString(sel_year));
                        sg_months.setSelection(sel_month);
                    }
                } catch (Exception e) {
                    // nothing
                }
                // The exception catch also covers a null first event, which the framework can pass
                // in; such flings are ignored.
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }
        });

        lv = findViewById(R.id.listadni);
        // The preference migration has to run before the month setup and before setDateInstall and
        // show_info_evaluation, which read the global keys it fills.
        replace_old_prefs();

        // ustaw miesiąc
        Calendar date = Calendar.getInstance();
        sel_year = date.get(Calendar.YEAR);
        tg__year = findViewById(R.id.year);
        tg__year.setText(Integer.toString(sel_year));
        // Setting the spinner to the current month fires the item listener, which draws the first
        // schedule. onResume later draws it again.
        sel_month = date.get(Calendar.MONTH);
        sg_months = findViewById(R.id.months);
        sg_months.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // All month changes funnel through here, whether from a direct spinner pick, a
                // swipe or a result screen, so show_schedule is the single redraw path.
                show_schedule();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        sg_months.setSelection(sel_month);

        Button up = findViewById(R.id.up);
        // The year buttons only change the text field. show_schedule then copies that text into
        // sel_year, so the field and the static field stay in step.
        up.setOnClickListener(v -> {
            int year = Integer.parseInt(tg__year.getText().toString());
            tg__year.setText(Integer.toString(year + 1));
            show_schedule();
        });
        Button down = findViewById(R.id.down);
        down.setOnClickListener(v -> {
            int year = Integer.parseInt(tg__year.getText().toString());
            tg__year.setText(Integer.toString(year - 1));
            show_schedule();
        });

        // Runs after replace_old_prefs. If the migration found no install date in either the
        // global store or profile 1, today's time is stored as the install date.
        setDateInstall(date);

        // CheckSN decides between the ad-supported path, which loads the banner and consent form,
        // and the paid path, which skips ads and may verify online.
        CheckSN cs = new CheckSN();
        if(!cs.isCorrectSN(this)) {
            loadAd();
        } else {
            // płatna wersja

            // sprawdź online, jeśli dziś jeszcze nie sprawdzono
            if(!Identity.isTodayConnected(this)) {
                // The request carries the installation id, the stored serial and the version code
                // from getSoftwareVersion, and it is sent at most once per day as gated by
                // Identity.isTodayConnected.
                String id = Identity.getInstallationId(this);
                SharedPreferences global = ProfileManager.getGlobalPrefs(this);

                final HarmonogramPlus plus = this;
                final String userSN = global.getString("USER_SN", null);
                final String testURL = String.format("https://app-check.example/harmonogramplus/check/check.php?id=%s&sn=%s&ver=%d", id, userSN, getSoftwareVersion());

                // Volley delivers both callbacks on the main thread, so the response handler may
                // change views and show dialogs directly.
                RequestQueue queue = Volley.newRequestQueue(this);

                StringRequest stringRequest = new StringRequest(Request.Method.GET, testURL,
                        response -> {
                            try {
                                // The connection is recorded before the body is parsed, so even a
                                // non-numeric reply counts as today's check. A network error
                                // reaches the error callback instead and is not recorded.
                                Identity.writeLastConnected(plus);
                                int ver = Integer.parseInt(response);
                                // A numeric reply above 4 clears the stored serial with empty
                                // strings, switches this session to ads and shows a dialog the
                                // user cannot cancel. A reply of 4 or less leaves everything
                                // unchanged.
                                if(ver > 4) {
                                    // usunac klucze serial
                                    CheckSN checkSN = new CheckSN();
                                    checkSN.save(plus, "", "", true);
                                    // załadować reklamy
                                    loadAd();
                                    // wyswietl komunikat
                                    AlertDialog.Builder builder = new AlertDialog.Builder(plus);

                                    builder.setTitle(R.string.pirat0);
                                    builder.setView(View.inflate(plus, R.layout.pirat, null));
                                    builder.setCancelable(false); // has to interact with the dialog

                                    final AlertDialog dialog = builder.create();
                                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), (dialog1, which) -> dialog1.dismiss());
                                    dialog.show();
                                }
                            } catch (Exception e) {
                                Log.e("HPlus", "Błąd zapisu");
                            }
                        }, error -> {
                            // error
                            Log.e("HPlus", "Błąd połączenia");
                        });

                queue.add(stringRequest);
            } // end if test day online

            // aktualizuj widgety i alarmy
            UpdateWidgetsAndAlarms.Update(this);
        }

        // Uses the date captured at the start of onCreate, so the rating-reminder check compares
        // against the moment the activity was created.
        show_info_evaluation(date);

        // A long press opens the note editor for that day. Row positions are 0-based, so position
        // 0 is day 1 of the displayed month.
        lv.setOnItemLongClickListener((parent, view, position, id) -> {
            int day = position + 1;
            // pobierz notatke
            Note n = getNote(day);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            Fragment newFragment = new NoteFragment();

            Bundle args = new Bundle();
            // A note id of 0 tells the note fragment there is no existing note for that day, so no
            // text is passed.
            if(n == null) {
                args.putLong("V_NOTE_ID", 0);
            } else {
                args.putLong("V_NOTE_ID", n.getId());
                args.putString("V_NOTE_STR", n.getTextStr());
            }
            args.putInt("V_YEAR", sel_year);
            // The month is handed over 1-based (January = 1), unlike sel_month, which is 0-based.
            args.putInt("V_MONTH", sel_month+1);
            args.putInt("V_DAY", day);
            newFragment.setArguments(args);

            // The fragment replaces whatever is in the shared placeholder, so only one of the
            // note, day-off and workday fragments is shown at a time.
            ft.replace(R.id.note_placeholder, newFragment);
            // commitAllowingStateLoss lets the commit go through even after the activity state has
            // been saved, at the price of the transaction being lost if the state is restored.
            ft.commitAllowingStateLoss();

            return true;
        });

        // odśwież ustawienie alarmów
        Intent restartAlarmServiceIntent = new Intent(this, SetAlarmClockSchedule.class);
        // An explicit intent aimed at SetAlarmClockSchedule with this action, so the alarm
        // schedule is rebuilt every time the main screen is created.
        restartAlarmServiceIntent.setAction("pl.org.zenvotia.harmonogramPlus.UPDATE_ALARM");
        sendBroadcast(restartAlarmServiceIntent);

        // From Android 12 on, exact alarms need a special permission, so the check runs only when
        // the global alarm switch is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // ogólny alarm w globalnych ustawieniach
            SharedPreferences gprefs = ProfileManager.getGlobalPrefs(this);
            boolean anyAlarm = gprefs.getBoolean("GLOBAL_ALARM_ON", false);
            if(anyAlarm) {
                // test i dialog
                TestAlarmPermissions.TestAndShowDialog(this, true, false);
            }
        }

        // Registered during onCreate because the activity-result API requires registration before
        // the activity reaches the started state. Each result code below chooses a different
        // refresh.
        launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The holiday screen can send back a year and month to jump to. Missing extras
                    // fall back to the year and month captured when onCreate ran.
                    if(result.getResultCode() == RESULT_FROM_HOLIDAY) {
                        Intent data = result.getData();
                        // select date
                        sel_year = data.getIntExtra("SEL_YEAR", date.get(Calendar.YEAR));
                        tg__year.setText(Integer.toString(sel_year));
                        sel_month = data.getIntExtra("SEL_MONTH", date.get(Calendar.MONTH));
                        sg_months.setSelection(sel_month);
                        // Called explicitly because setSelection may not notify the listener when
                        // the chosen position equals the current one, for example after a jump to
                        // another year in the same month.
                        show_schedule();
                    } else if(result.getResultCode() == RESULT_FROM_PROFILE) {
                        show_schedule();
                    } else if(result.getResultCode() == RESULT_FROM_PREFERENCES) {
                        show_schedule();
                    } else if (result.getResultCode() == RESULT_FROM_DONATION) {
                        // A donation result removes and destroys the banner, then sets the list
                        // back to wrap-content height, undoing the fixed height that onAdLoaded
                        // assigned.
                        LinearLayout layout = findViewById(R.id.pole_adv);
                        if (adView != null) {
                            // jest reklama - usuń ją
                            layout.removeView(adView);
                            adView.destroy();
                            // i uaktualnij rozmiar listy
                            int width = LinearLayout.LayoutParams.MATCH_PARENT;
                            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            lv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                        }
                    } else if (result.getResultCode() == RESULT_FROM_DONATION_UNREG) {
                        // The unregistered donation result brings ads back by running the full
                        // consent and banner setup again.
                        loadAd();
                    }
                });
    }

    /**
     * Returns the installed versionCode, or 0 when the package lookup fails. The online check
     * sends this value as its version parameter.
     */
    private int getSoftwareVersion() {
        int result = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            result = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            // nic
        }
        return result;
    }

    /**
     * Turns the screen width into dp for the adaptive banner. For example, 1080 px at density 2.75
     * gives (int) 392.7 = 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Starts two things that run independently: a consent-status update that may show the consent
     * form, and the creation and loading of the banner inside pole_adv.
     */
    private void loadAd() {

        // zgody na reklamy
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The success callback only shows a form when one is available. A consent update error is
        // left unhandled, and the banner is still built below either way.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    // The consent information state was updated.
                    // You are now ready to check if a form is available.
                    if (consentInformation.isConsentFormAvailable()) {
                        loadForm();
                    }
                },
                formError -> {
                    // Handle the error.
                });

        // reklama
        final LinearLayout advLayout = findViewById(R.id.pole_adv);
        try {
            // The ads SDK is initialised before the first AdView is created. The completion
            // callback does nothing.
            MobileAds.initialize(this, initializationStatus -> { });

            adView = new AdView(this);

            // spacja
            int sp20px = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20.0f,
                    this.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, sp20px, 0, sp20px);
            adView.setLayoutParams(layoutParams);

            // The unit id has to be set before loadAd is called.
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"); // banner

            AdSize s = getAdSize();
            adView.setAdSize(s);

            AdRequest adRequest = new AdRequest.Builder().build();

            final HarmonogramPlus context = this;
            // Once an ad arrives, the list height is recalculated so the list ends above the
            // banner, and the list scrolls back to today.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    // fix scroll to today
                    Calendar date = Calendar.getInstance();
                    // The layout change can lose the list position, so when the current month is
                    // on screen, the scroll to today (row = day − 1) is reposted after layout.
                    if(date.get(Calendar.YEAR) == sel_year && date.get(Calendar.MONTH) == sel_month) {

                        lv.clearFocus();
                        lv.post(() -> lv.setSelection(date.get(Calendar.DAY_OF_MONTH) - 1));
                    }

                    int lv_top = lv.getTop();
                    int ad_height = advLayout.getHeight();
                    int ad_top = advLayout.getTop();

                    int ad_height_pix = 0;
                    AdSize adSize = adView.getAdSize();
                    if (adSize != null) {
                        // The expected container height is the banner height plus both 20 dp
                        // margins. For example, 150 px of banner plus 2 × 55 px gives 260 px.
                        ad_height_pix = adSize.getHeightInPixels(context) + sp20px * 2;
                    }

                    // diff is how far the measured container height is from the expected one, in
                    // either direction. For example, measured 200 and expected 260 give diff 60.
                    int diff = ad_height_pix - ad_height;
                    if (diff < 0)
                        diff = -diff;

                    LinearLayout mainLayout = findViewById(R.id.mainLayout);

                    Toolbar toolbarL = findViewById(R.id.toolbar);

                    Log.i("hplus", "AD top: " + ad_top);
                    Log.i("hplus", "AD hei a: " + ad_height);
                    Log.i("hplus", "AD hei c: " + ad_height_pix);

                    // wysokość listy = przestrzeń nad reklamą
                    int tbt = toolbarL.getTop();
                    // Space above the ad minus the offsets of the list, toolbar and main layout,
                    // minus the height mismatch. For example, ad_top 1700, lv_top 300, toolbar 0,
                    // main 0 and diff 60 give a list height of 1340.
                    int lv_height = ad_top - lv_top - tbt - mainLayout.getTop() - diff;
                    LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lv_height);
                    lv.setLayoutParams(pp);

                    View nv = findViewById(R.id.nav_view);
                    int nvheia = nv.getHeight();
                    int nvtopa = nv.getTop();

                    Log.i("hplus", "NV hei a: " + nvheia);
                    Log.i("hplus", "NV top a: " + nvtopa);
                }
            });

            // add object
            advLayout.addView(adView, 0);

            adView.loadAd(adRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the consent form only while the status is REQUIRED. When the form is dismissed, this
     * method runs again and re-shows the form as long as consent is still required.
     */
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                consentForm -> {
                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        consentForm.show(
                                HarmonogramPlus.this,
                                formError -> {
                                    // Handle dismissal by reloading form.
                                    loadForm();
                                }
                        );
                    }
                },
                formError -> {
                    // Handle the error.
                }
        );
    }

    /**
     * The drawer is closed first, so it is already sliding shut by the time the chosen screen
     * opens.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        int id = item.getItemId();

        // The holidays, donation and settings entries go through launchActivity because their
        // result codes trigger a refresh here.
        if (id == R.id.item_holidays) {
            Intent i = new Intent(this, Holidays.class);
            launchActivity.launch(i);
            return true;
        } else if (id == R.id.item_donation) {
            Intent i = new Intent(this, Donation.class);
            launchActivity.launch(i);
            return true;
        } else if (id == R.id.item_settings) {
            Intent i = new Intent(this, ProgramPreferences.class);
            launchActivity.launch(i);
            return true;
        } else if (id == R.id.item_about) {
            // The about, info, list and help screens are started without expecting a result.
            Intent i = new Intent(this, ProgramAbout.class);
            startActivity(i);
            return true;
        } else if (id == R.id.item_info) {
            Intent i = new Intent(this, Information.class);
            startActivity(i);
            return true;
        } else if (id == R.id.item_addDW) {
            Intent i = new Intent(this, ListDW.class);
            startActivity(i);
            return true;
        } else if (id == R.id.item_addWD) {
            Intent i = new Intent(this, WorkDaysList.class);
            startActivity(i);
            return true;
        } else if (id == R.id.item_alarm) {
            Intent i = new Intent(this, SetAlarm.class);
            startActivity(i);
            return true;
        } else if (id == R.id.item_send) {
            share();
            return true;
        } else if (id == R.id.item_addNote) {
            Intent i = new Intent(this, ListNote.class);
            startActivity(i);
            return true;
        } else if (id == R.id.item_help) {
            Intent i = new Intent(this, Help.class);
            i.putExtra("help", 0);
            startActivity(i);
            return true;
        } else if (id == R.id.item_profile) {
            // The profile entry has no return inside its branch and reaches the final return true,
            // the same result as the others.
            showProfileDialog();
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches no child view handled also reach the gesture detector. These events were already
        // fed to it in dispatchTouchEvent.
        return gDetector.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is shown to the detector before the views see it. Only events the detector
        // reports as handled are withheld; the listener's callbacks return false, so events
        // normally go on to the list.
        if (gDetector != null) {
            if (gDetector.onTouchEvent(ev))
                // The GestureDetector dealt with this event, which means we should _not_
                // pass it to our caller.
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only when the drawer is closed does it leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing here picks up changes made on screens started with plain startActivity, which
        // send back no result.
        show_schedule();
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause, and onResume resumes it after super.onResume.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        // usuń wszystkie z /data/
        File dir = getFilesDir();
        // Deletes every file in internal storage whose name contains "harmonogram". A null listing
        // is skipped.
        File[] subFiles = dir.listFiles();
        if (subFiles != null) {
            for (File file : subFiles) {
                if (file.getName().contains("harmonogram"))
                    file.delete();
            }
        }

        // usuń wszystkie z katalogu temp
        File external = Environment.getExternalStorageDirectory();
        // Also clears matching files from the external temp folder that send_mms and send_settings
        // copy into before Android 10.
        File temp = new File(external, "temp");
        subFiles = temp.listFiles();
        if (subFiles != null) {
            for (File file : subFiles) {
                if (file.getName().contains("harmonogram"))
                    file.delete();
            }
        }

        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }

    /**
     * Rebuilds the column header and the whole day list for the month in the spinner and the year
     * in the text field. The squad count, view type and own squad are read from the active
     * profile, and the header colours from the global preferences.
     */
    public void show_schedule() {
        // TYPE 7 takes its squad count from the profile, TYPE 8 always uses 5, and every other
        // type uses 4.
        int squad_count = 4;
        SharedPreferences settings = ProfileManager.getActiveProfilePrefs(this);
        int type = settings.getInt("TYPE", 0);
        if (type == 7) {
            squad_count = settings.getInt("TYPE_CUSTOM_SQUAD_COUNT", 4);
        } else if (type == 8)
            squad_count = 5;

        SharedPreferences gprefs = ProfileManager.getGlobalPrefs(this);
        int headerBackColor = gprefs.getInt("COLOR_BACK_HEADER", 0xff7bbafd);
        int headerTextColor = gprefs.getInt("COLOR_TEXT_HEADER", 0xff000000);
        mySquad = settings.getInt("MY_SQUAD", 0);
        int viewType = settings.getInt("VIEW_TYPE", 0);

        // uaktualnij header
        LinearLayout group = findViewById(R.id.header_group);
        // The header is rebuilt from scratch on each call, so a changed squad count or view type
        // never leaves stale cells.
        group.removeAllViews();

        // All header cells share weight 1. The first two cells stay empty, so the squad names line
        // up with the squad columns of the row layouts.
        LinearLayout.LayoutParams siz = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        TextView h_name = new TextView(this);
        h_name.setBackgroundColor(headerBackColor);
        h_name.setLayoutParams(siz);
        group.addView(h_name);

        h_name = new TextView(this);
        h_name.setBackgroundColor(headerBackColor);
        h_name.setLayoutParams(siz);
        group.addView(h_name);

        // View type 0 shows one column per squad: A and B always, and C, D and E only when the
        // squad count reaches 3, 4 or 5.
        if (viewType == 0) {
            h_name = new TextView(this);
            h_name.setText(settings.getString("NAME_A", "A"));
            h_name.setBackgroundColor(headerBackColor);
            h_name.setTextColor(headerTextColor);
            h_name.setLayoutParams(siz);
            h_name.setGravity(Gravity.CENTER);
            h_name.setTypeface(Typeface.DEFAULT_BOLD);
            group.addView(h_name);

            h_name = new TextView(this);
            h_name.setText(settings.getString("NAME_B", "B"));
            h_name.setBackgroundColor(headerBackColor);
            h_name.setTextColor(headerTextColor);
            h_name.setLayoutParams(siz);
            h_name.setGravity(Gravity.CENTER);
            h_name.setTypeface(Typeface.DEFAULT_BOLD);
            group.addView(h_name);

            // dolicz 3 i kolejne ekipy
            if(squad_count > 2) {
                h_name = new TextView(this);
                h_name.setText(settings.getString("NAME_C", "C"));
                h_name.setBackgroundColor(headerBackColor);
                h_name.setTextColor(headerTextColor);
                h_name.setLayoutParams(siz);
                h_name.setGravity(Gravity.CENTER);
                h_name.setTypeface(Typeface.DEFAULT_BOLD);
                group.addView(h_name);
            }
            if(squad_count > 3) {
                h_name = new TextView(this);
                h_name.setText(settings.getString("NAME_D", "D"));
                h_name.setBackgroundColor(headerBackColor);
                h_name.setTextColor(headerTextColor);
                h_name.setLayoutParams(siz);
                h_name.setGravity(Gravity.CENTER);
                h_name.setTypeface(Typeface.DEFAULT_BOLD);
                group.addView(h_name);
            }
            if(squad_count > 4) {
                h_name = new TextView(this);
                h_name.setText(settings.getString("NAME_E", "E"));
                h_name.setBackgroundColor(headerBackColor);
                h_name.setTextColor(headerTextColor);
                h_name.setLayoutParams(siz);
                h_name.setGravity(Gravity.CENTER);
                h_name.setTypeface(Typeface.DEFAULT_BOLD);
                group.addView(h_name);
            }
        } else if (viewType == 1 || viewType == 2) {
            // View types 1 and 2 show a single wider column (weight 3) headed by the user's own
            // squad name. getSquadName also maps squad 0 to A.
            siz = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
            h_name = new TextView(this);
            h_name.setText(getSquadName(settings, mySquad));
            h_name.setBackgroundColor(headerBackColor);
            h_name.setTextColor(headerTextColor);
            h_name.setLayoutParams(siz);
            h_name.setGravity(Gravity.CENTER);
            h_name.setTypeface(Typeface.DEFAULT_BOLD);
            group.addView(h_name);
        }

        // The month and year are pulled back from the widgets, which keeps the static fields in
        // line with whatever the user last picked, however it was changed.
        sel_month = sg_months.getSelectedItemPosition();
        // pobierz lata
        sel_year = Integer.parseInt(tg__year.getText().toString());

        // A cleared GMT calendar starting on day 1 steps through the month without time-of-day or
        // daylight-saving shifts.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.clear();
        cal.set(sel_year, sel_month, 1);

        // The old note list is dropped before HarmonogramCalc loads the notes of the new month.
        if (notes != null) {
            notes.clear();
            notes = null;
        }

        HarmonogramCalc hc = new HarmonogramCalc(this, sel_year, sel_month);

        // Must be filled before the loop below, which calls getNote for each day.
        notes = hc.getNotes(sel_year, sel_month);

        ArrayList<RowSchedule> schedule = new ArrayList<>();

        int current_month = cal.get(Calendar.MONTH);
        // The loop adds one row per day until the month rolls over, so February gets 28 or 29 rows
        // and the others 30 or 31.
        while (cal.get(Calendar.MONTH) == current_month) {

            // Squads are numbered from 1. The columns beyond the squad count stay null, and the
            // row layout chosen below has no cells for them.
            String A = hc.getChangeDayStr(1, cal);
            String B = hc.getChangeDayStr(2, cal);
            String C = null;
            String D = null;
            String E = null;
            if(squad_count > 2) {
                C = hc.getChangeDayStr(3, cal);
                if (squad_count > 3) {
                    D = hc.getChangeDayStr(4, cal);
                    if (squad_count > 4) {
                        E = hc.getChangeDayStr(5, cal);
                    }
                }
            }

            boolean holiday  = hc.isHoliday(cal);
            boolean isNote = false;
            String noteTxt = null;
            // notatki
            Note n = getNote(cal.get(Calendar.DAY_OF_MONTH));
            if (n != null) {
                isNote = true;
                if (viewType == 2)
                    noteTxt = n.getTextStr();
            }

            boolean isoff = false;

            // A day is marked off for the user's own squad when it has a day-off record (id > 0)
            // or the shift value is 0. Without an own squad, no day is marked.
            if (mySquad > 0) {
                long offid = hc.getOFF_ID(mySquad, cal);
                if (offid > 0 || hc.getShiftDayInt(mySquad, cal) == 0)
                    isoff = true;
            }

            // The calendar is cloned because cal keeps moving forward in this loop and each row
            // needs its own date.
            RowSchedule row = new RowSchedule(this, A, B, C, D, E, (Calendar) cal.clone(),
                    mySquad, holiday, isNote, noteTxt, isoff);

            schedule.add(row);

            cal.add(Calendar.DAY_OF_MONTH, 1); // next day
        }

        // The row layout is chosen by view type and, for view type 0, by squad count (2 to 5), so
        // the number of cells matches the number of columns filled above.
        if (viewType == 0) {
            if (squad_count == 2) {
                ScheduleAdapter lvt = new ScheduleAdapter(this,  R.layout.list_row_2, schedule, squad_count, viewType);
                lv.setAdapter(lvt);
            }
            else if (squad_count == 3) {
                ScheduleAdapter lvt = new ScheduleAdapter(this,  R.layout.list_row_3, schedule, squad_count, viewType);
                lv.setAdapter(lvt);
            } else if (squad_count == 4) {
                ScheduleAdapter lvt = new ScheduleAdapter(this,  R.layout.list_row_4, schedule, squad_count, viewType);
                lv.setAdapter(lvt);
            } else if(squad_count == 5) {
                ScheduleAdapter lvt = new ScheduleAdapter(this, R.layout.list_row_5, schedule, squad_count, viewType);
                lv.setAdapter(lvt);
            }
        } else if (viewType == 1) {
            ScheduleAdapter lvt = new ScheduleAdapter(this, R.layout.list_row_single, schedule, squad_count, viewType);
            lv.setAdapter(lvt);
        } else if (viewType == 2) {
            ScheduleAdapter lvt = new ScheduleAdapter(this, R.layout.list_row_singlenotes, schedule, squad_count, viewType);
            lv.setAdapter(lvt);
        }
        // zamknij harmonogram
        hc.close();

        // ustaw listę na dzisiejszy dzień, gdy dzisiaj jest wybrany miesiąc
        Calendar date = Calendar.getInstance();
        // When the displayed month is the current one, the list jumps to today. For example, the
        // 15th selects row 14.
        if (date.get(Calendar.YEAR) == sel_year && date.get(Calendar.MONTH) == sel_month) {
            lv.setSelection(date.get(Calendar.DAY_OF_MONTH) - 1);
        }
    }

    /**
     * Builds one radio button per stored profile, with the profile id as its tag. The button of
     * the selected profile (default 1) is pre-checked.
     */
    void showProfileDialog() {
        SharedPreferences global = ProfileManager.getGlobalPrefs(this);
        long selProfile = global.getLong("SEL_PROFILE", 1L);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.menu_profile);
        RadioGroup rg = new RadioGroup(this);
        rg.setOrientation(RadioGroup.VERTICAL);
        RadioButton rb;
        // The profile database is opened read-only just long enough to read the list and is closed
        // before the dialog is shown.
        ProfileDb_DataSource profileDb_dataSource = new ProfileDb_DataSource(this);
        profileDb_dataSource.open_R();
        profilesList = profileDb_dataSource.getProfiles();
        for (ProfileManager.Profile item : profilesList) {
            rb = new AppCompatRadioButton(this);
            rb.setText(item.getName());
            rb.setTag(item.getID());
            if (selProfile == item.getID())
                rb.setChecked(true);
            rg.addView(rb);
        }
        profileDb_dataSource.close();

        builder.setView(rg);

        // The click listeners are attached after create() because they need the dialog reference
        // to dismiss it.
        final AlertDialog dialog = builder.create();

        int count = rg.getChildCount();
        for (int i = 0; i < count; i++) {
            rb = (RadioButton) rg.getChildAt(i);
            rb.setOnClickListener(v -> {
                dialog.dismiss();
                // Any tap switches at once. The tag holds the profile id as a Long, which unboxes
                // into switch_profle's long parameter.
                switch_profle((Long) v.getTag());
            });
        }
        // The edit button goes through launchActivity, so returning from profile editing refreshes
        // the schedule via RESULT_FROM_PROFILE.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.profiledialog_edit),
                (dialog1, which) -> {
                    // uruchom intent
                    dialog1.dismiss();
                    Intent i = new Intent(this, ProfileAddEdit.class);
                    launchActivity.launch(i);
                });
        dialog.show();
    }

    /**
     * Re-selecting the current profile does nothing. A real change stores the id, redraws from the
     * new profile's settings and refreshes widgets and alarms.
     */
    void switch_profle(long newProfile) {
        SharedPreferences global = ProfileManager.getGlobalPrefs(this);
        long selProfile = global.getLong("SEL_PROFILE", 1L);
        if(selProfile != newProfile) {
            SharedPreferences.Editor setting = global.edit();
            setting.putLong("SEL_PROFILE", newProfile);
            setting.apply();

            // odśwież view
            show_schedule();

            // aktualizuj widgety i alarmy
            UpdateWidgetsAndAlarms.Update(this);
        }
    }

    // ---------------- send menu
    void share() {
        // The order of these items fixes the indices the click handler tests: 0 sends the image, 1
        // saves it and 2 shares the settings.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);
        adapter.add(getResources().getString(R.string.send_send)); // 0
        adapter.add(getResources().getString(R.string.send_sd)); // 1
        adapter.add(getResources().getString(R.string.send_settings)); // 2

        AlertDialog.Builder b = new AlertDialog.Builder(this);

        b.setTitle(getResources().getString(R.string.send_title));

        b.setAdapter(adapter, (dialog, which) -> {
            if (which == 0) {
                // The JPG is generated before either action. If generation failed, the file may
                // not exist, the error dialog has already been shown and nothing is sent or saved.
                File jpg = generate_jpg();
                if (jpg.exists()) {
                    send_mms(jpg);
                }
            } else if (which == 1) {
                File jpg = generate_jpg();
                if (jpg.exists())
                    send_save_to_SD(jpg);
            } else if (which == 2) {
                shareSettingsInfo();
            }
        });
        final AlertDialog alert = b.create();
        alert.show();
    }

    // ---- Wysyłanie harmonogramu
    void send_mms(File jpg) {
        // Before Android 10, sharing copies the image to an external temp folder and shares a file
        // URI, which needs write permission. From Android 10 on, it goes through MediaStore with
        // no permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // wymagane prawo do SD
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // When permission is missing, the request is only made and nothing is sent. The user
            // has to choose send again after granting it.
            if (permission != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        RETURN_FROM_PERMISSION_STORAGE);
            else {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                File external = Environment.getExternalStorageDirectory();
                File buf_folder = new File(external, "temp");
                if (!buf_folder.exists()) {
                    buf_folder.mkdir();
                }

                // Any earlier copy with the same name is deleted first, so the temp copy is always
                // fresh.
                File file = new File(buf_folder, jpg.getName());

                try {
                    if (file.exists())
                        file.delete();

                    copyFile(jpg, file);

                    if (file.exists()) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.putExtra("sms_body", getResources().getString(R.string.send_send_message));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.send_send_message));
                        sendIntent.setType("image/jpg");
                        // The chooser receives a direct file URI of the external copy. The temp
                        // copies are later removed in onDestroy.
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.send_send_chooser)));
                    }
                } catch (Exception e) {
                    String info = getResources().getString(R.string.error_nosend);
                    show_error(info, e);
                }
            }
        } else {
            // android 10+ - zapis przez MediaStore

            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();

            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, jpg.getName());
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "image/jpeg");
            // The image is written into Downloads/HarmonogramBackup through MediaStore and stays
            // there after sharing.
            values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/HarmonogramBackup");
            // insert can return null. openOutputStream on a null URI then fails inside the try, so
            // control goes to the catch.
            final Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
            OutputStream fos;
            try {
                fos = resolver.openOutputStream(uri);
                copyFileToStream(jpg, fos);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra("sms_body", getResources().getString(R.string.send_send_message));
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.send_send_message));
                sendIntent.setType("image/jpg");
                // The content URI from MediaStore is shared instead of a file path, which works
                // under scoped storage.
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.send_send_chooser)));
            } catch (Exception e) {
                // coś nie poszło
                if (uri != null)
                    resolver.delete(uri, null, null);
                // On any failure, the partly created MediaStore entry is removed before the error
                // is shown.
                show_error(getResources().getString(R.string.error_nosend), e);
                Log.e("Exception", e.getMessage());
            }
        }
    }

    /**
     * Asks for confirmation first. Only OK goes on to build and send the settings file; cancel
     * does nothing.
     */
    void shareSettingsInfo() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(R.string.send_settings);
        dialog.setMessage(R.string.send_settings_info);
        dialog.setPositiveButton(android.R.string.ok, (dialog1, which) -> {
            // wyślij ustawienia
            shareSettings();
        });
        dialog.setNegativeButton(android.R.string.cancel, (dialogInt, which) -> {
        });
        dialog.show();
    }

    /**
     * Writes the active profile's schedule settings to a key-value file in internal storage and
     * hands it to send_settings. When an old copy cannot be deleted, it stops silently.
     */
    void shareSettings() {
        File file = new File(getFilesDir(), "ustawieniagrafiku.schconf");
        if(file.exists()) {
            if(!file.delete())
                // nie udało się usunąć
                return;
        }

        SharedPreferences profile = ProfileManager.getActiveProfilePrefs(this);
        int type = profile.getInt("TYPE", 0);
        Map<String, String> configs = new HashMap<String, String>();
        // All values are stored as strings, so the map can be written by Map2File regardless of
        // their original type.
        configs.put("TYPE", Integer.toString(type));

        configs.put("NAME_A", profile.getString("NAME_A", "A"));
        configs.put("NAME_B", profile.getString("NAME_B", "B"));
        configs.put("NAME_C", profile.getString("NAME_C", "C"));
        configs.put("NAME_D", profile.getString("NAME_D", "D"));
        configs.put("NAME_E", profile.getString("NAME_E", "E"));
        configs.put("NAME_1", profile.getString("NAME_1", "1"));
        configs.put("NAME_2", profile.getString("NAME_2", "2"));
        configs.put("NAME_3", profile.getString("NAME_3", "3"));
        configs.put("NAME_4", profile.getString("NAME_4", "4"));

        // Each squad's start date is exported with the same defaults used when it is missing from
        // the profile.
        int yearA = profile.getInt("A_YEAR", 2010);
        int monthA = profile.getInt("A_MONTH", 9);
        int dayA = profile.getInt("A_DAY", 5);
        int yearB = profile.getInt("B_YEAR", 2010);
        int monthB = profile.getInt("B_MONTH", 9);
        int dayB = profile.getInt("B_DAY", 9);
        int yearC = profile.getInt("C_YEAR", 2010);
        int monthC = profile.getInt("C_MONTH", 9);
        int dayC = profile.getInt("C_DAY", 13);
        int yearD = profile.getInt("D_YEAR", 2010);
        int monthD = profile.getInt("D_MONTH", 9);
        int dayD = profile.getInt("D_DAY", 17);
        int yearE = profile.getInt("E_YEAR", 2010);
        int monthE = profile.getInt("E_MONTH", 9);
        int dayE = profile.getInt("E_DAY", 17);
        configs.put("A_YEAR", Integer.toString(yearA));
        configs.put("A_MONTH", Integer.toString(monthA));
        configs.put("A_DAY", Integer.toString(dayA));
        configs.put("B_YEAR", Integer.toString(yearB));
        configs.put("B_MONTH", Integer.toString(monthB));
        configs.put("B_DAY", Integer.toString(dayB));
        configs.put("C_YEAR", Integer.toString(yearC));
        configs.put("C_MONTH", Integer.toString(monthC));
        configs.put("C_DAY", Integer.toString(dayC));
        configs.put("D_YEAR", Integer.toString(yearD));
        configs.put("D_MONTH", Integer.toString(monthD));
        configs.put("D_DAY", Integer.toString(dayD));
        configs.put("E_YEAR", Integer.toString(yearE));
        configs.put("E_MONTH", Integer.toString(monthE));
        configs.put("E_DAY", Integer.toString(dayE));

        // The custom-pattern keys are exported only for TYPE 7, the only type that uses them in
        // show_schedule.
        if (type == 7) {
            String TYPE_CUSTOM = profile.getString("TYPE_CUSTOM", "");
            configs.put("TYPE_CUSTOM", TYPE_CUSTOM);
            int TYPE_CUSTOM_SQUAD_COUNT = profile.getInt("TYPE_CUSTOM_SQUAD_COUNT", 4);
            int TYPE_CUSTOM_HOURSDAY = profile.getInt("TYPE_CUSTOM_HOURSDAY", 8);
            int TYPE_CUSTOM_CHANGES = profile.getInt("TYPE_CUSTOM_CHANGES", 3);
            boolean TYPE_CUSTOM_HOLIDAY_OFF = profile.getBoolean("TYPE_CUSTOM_HOLIDAY_OFF", false);
            boolean TYPE_CUSTOM_SAT_SUN_OFF = profile.getBoolean("TYPE_CUSTOM_SAT_SUN_OFF", false);

            configs.put("TYPE_CUSTOM_SQUAD_COUNT", Integer.toString(TYPE_CUSTOM_SQUAD_COUNT));
            configs.put("TYPE_CUSTOM_HOURSDAY", Integer.toString(TYPE_CUSTOM_HOURSDAY));
            configs.put("TYPE_CUSTOM_CHANGES", Integer.toString(TYPE_CUSTOM_CHANGES));
            configs.put("TYPE_CUSTOM_HOLIDAY_OFF", Boolean.toString(TYPE_CUSTOM_HOLIDAY_OFF));
            configs.put("TYPE_CUSTOM_SAT_SUN_OFF", Boolean.toString(TYPE_CUSTOM_SAT_SUN_OFF));
        }
        // do pliku
        if(Map2File.save(configs, file)) {
            // wyślij plik
            send_settings(file);
        }
    }

    // ---- Wysyłanie ustawień
    void send_settings(File file) {
        // Same storage split as send_mms: before Android 10, a temp copy with a file URI and write
        // permission; from Android 10 on, a MediaStore entry in Downloads/HarmonogramBackup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // wymagane prawo do SD
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        RETURN_FROM_PERMISSION_STORAGE);
            else {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                File external = Environment.getExternalStorageDirectory();
                File buf_folder = new File(external, "temp");
                if (!buf_folder.exists()) {
                    buf_folder.mkdir();
                }

                File tmp = new File(buf_folder, file.getName());

                try {
                    if (tmp.exists())
                        tmp.delete();

                    copyFile(file, tmp);

                    if (tmp.exists()) {
                        // ACTION_SEND_MULTIPLE with the message/rfc822 type steers the chooser
                        // toward mail apps, while the list carries a single attachment URI.
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.send_subject));
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.send_send_message));
                        ArrayList<Uri> uris = new ArrayList<Uri>(Arrays.asList(Uri.fromFile(tmp)));
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_send_chooser)));
                    }
                } catch (Exception e) {
                    String info = getResources().getString(R.string.error_nosend);
                    show_error(info, e);
                }
            }
        } else {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();

            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/octet-stream");
            values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/HarmonogramBackup");
            // The settings file is stored with a generic binary MIME type, so MediaStore keeps it
            // in the download folder rather than classing it as media.
            final Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
            OutputStream fos;
            try {
                fos = resolver.openOutputStream(uri);
                copyFileToStream(file, fos);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // From Android 10 on, the settings are sent with plain ACTION_SEND and the content
                // URI instead of the multiple-attachment form.
                sendIntent.putExtra(Intent.EXTRA_EMAIL, "");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.send_subject));
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.send_send_message));
                sendIntent.setType("application/octet-stream");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.send_send_chooser)));
            } catch (Exception e) {
                // coś nie poszło
                if (uri != null)
                    resolver.delete(uri, null, null);
                show_error(getResources().getString(R.string.error_nosend), e);
                Log.e("Exception", e.getMessage());
            }
        }
    }

    // The callback method gets the
    // result of the request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only reports the permission outcome with a toast. The export that triggered the request
        // is not retried.
        switch (requestCode) {

            case RETURN_FROM_PERMISSION_STORAGE: {

                if (grantResults.length > 0) {
                    // A denial is split by shouldShowRequestPermissionRationale: true means the
                    // prompt may be shown again, false after a denial means the user chose not to
                    // be asked again.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        Toast.makeText(this, R.string.permission_add, Toast.LENGTH_LONG).show();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // czy użytkownik zaznaczył, aby więcej nie pytać o uprawnienie

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(this, R.string.permission_del, Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(this, R.string.permission_never, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // -------------------- SD
    // zapis harmonogramu w pamięci zewnętrznej
    void send_save_to_SD(final File jpg) {
        // Before Android 10, the user edits the destination path in a dialog, defaulting to the
        // external storage root plus the image name. From Android 10 on, the image goes straight
        // into Downloads/HarmonogramBackup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // sprawdź pozwolenie
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        RETURN_FROM_PERMISSION_STORAGE);
            else {
                AlertDialog.Builder b = new AlertDialog.Builder(this);

                b.setTitle(R.string.send_sd_title);
                b.setMessage(R.string.send_sd_message);
                // domyślna ścieżka docelowa
                File external = Environment.getExternalStorageDirectory();
                File destination = new File(external, jpg.getName());

                final EditText input = new EditText(this);
                input.setText(destination.getAbsolutePath());
                b.setView(input);

                b.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
                    try {
                        // The path is taken exactly as typed. Missing parent folders are created,
                        // and an existing file at that path is overwritten.
                        File des = new File(input.getText().toString());
                        File parent = des.getParentFile();
                        if (parent != null && !parent.exists())
                            parent.mkdirs();

                        if (des.exists())
                            des.delete();

                        copyFile(jpg, des);
                        Toast.makeText(getApplicationContext(), R.string.send_saveok, Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        String info = getResources().getString(R.string.error_nosave);
                        show_error(info, e);
                    }
                });

                b.setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> { });

                b.show();
            }
        } else {
            // android 10+
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();

            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, jpg.getName());
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/octet-stream");
            values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/HarmonogramBackup");
            // Same MediaStore flow as the sharing methods, but on success it shows the target
            // folder instead of opening a chooser.
            final Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
            OutputStream fos;
            try {
                fos = resolver.openOutputStream(uri);
                copyFileToStream(jpg, fos);

                show_Info(getResources().getString(R.string.send_saveok)+"\n\nFolder:\nDownload/HarmonogramBackup");
            } catch (Exception e) {
                // coś nie poszło
                if (uri != null)
                    resolver.delete(uri, null, null);
                show_error(getResources().getString(R.string.error_nosave), e);
                Log.e("Exception", e.getMessage());
            }

        }
    }

    /**
     * Shows an information dialog with only an OK button. Pressing OK just closes it.
     */
    void show_Info(String info) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(android.R.string.dialog_alert_title);
        b.setIcon(android.R.drawable.ic_dialog_info);
        b.setMessage(info);
        b.setPositiveButton(android.R.string.ok, null);
        b.show();
    }

    /**
     * The exception message is appended directly to the text. A null message shows up as the word
     * null.
     */
    void show_error(String info, Exception e) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(android.R.string.dialog_alert_title);
        b.setIcon(android.R.drawable.ic_dialog_alert);
        b.setMessage(info + e.getMessage());
        b.setPositiveButton(android.R.string.ok, null);
        b.show();
    }

    /**
     * Copies in 1 KB chunks until end of stream and closes both streams. The caller's stream is
     * closed too, so it cannot be reused afterwards.
     */
    void copyFileToStream(File source, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(source);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Uses NIO streams on API 26 and later and classic file streams before that. Both branches
     * copy the same way.
     */
    void copyFile(File source, File target) throws IOException {
        InputStream inStream;
        OutputStream outStream;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // new NIO
            inStream = Files.newInputStream(source.toPath());
            outStream = Files.newOutputStream(target.toPath());
        } else {
            // old IO
            inStream = new FileInputStream(source);
            outStream = new FileOutputStream(target);
        }

        byte[] buffer = new byte[1024];
        int length;
        // Stops at a read of 0 or -1. The target is flushed and closed only after the source is
        // closed.
        while ((length = inStream.read(buffer)) > 0)
            outStream.write(buffer, 0, length);
        inStream.close();
        outStream.flush();
        outStream.close();
    }

    /**
     * Renders the month on screen as a JPG. On a generator error, the error dialog is shown but
     * the file is still returned, so callers check exists() before using it.
     */
    private File generate_jpg() {
        GenerateJPG fg_jpg = new GenerateJPG(this);
        File current_jpg = fg_jpg.schedule(sel_year, sel_month); // aktualny, zaznaczony rok i miesiąc
        if (fg_jpg.isError()) {
            String info = getResources().getString(R.string.error_gen);
            Exception ex = fg_jpg.getException();
            show_error(info, ex);
        }
        return current_jpg;
    }

    /**
     * Drives the rating reminder through the global START_DATE_INFO value: 0 means not yet set, -1
     * means never ask again, and a positive value is the time the reminder period started.
     */
    private void show_info_evaluation(Calendar today) {
        Calendar c = Calendar.getInstance();
        SharedPreferences prefs = ProfileManager.getGlobalPrefs(this);
        long startProposition = prefs.getLong("START_DATE_INFO", 0);
        // The first run only records today's time; the dialog can first appear on a later start.
        if (startProposition == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("START_DATE_INFO", today.getTimeInMillis());
            editor.apply();
        } else if(startProposition > 0) {
            // na -1 nie pokazuj
            c.setTimeInMillis(startProposition);
            // The reminder is due 14 days after the stored time. For example, a value set on the
            // 1st makes it appear on any start after the 15th at the same time of day.
            c.add(Calendar.DAY_OF_MONTH, 14);
            // sprawdzimy czy przekroczymy datę zaproponowania oceny
            if (c.compareTo(today) < 0) {
                final AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setMessage(getResources().getString(R.string.ocena_info));
                alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ocena_ocen),
                        (dialog, which) -> {
                            try {
                                final String appPackageName = "pl.org.zenvotia.harmonogramPlus";
                                SharedPreferences.Editor editor_g = ProfileManager.getGlobalPrefs(this).edit();
                                // Choosing to rate turns the reminder off with -1 before the store
                                // page opens. If no app can handle the link, an error dialog is
                                // shown instead.
                                editor_g.putLong("START_DATE_INFO", -1L);
                                editor_g.apply();
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("market://details?id=" + appPackageName));
                                startActivity(i);
                            } catch (Exception e) {
                                AlertDialog.Builder b = new AlertDialog.Builder(this);
                                b.setTitle(R.string.infobox_error);
                                b.setMessage(R.string.infobox_nomarket);
                                b.show();
                            }
                        });
                alert.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.ocena_przeloz),
                        (dialog, which) -> {
                            // ustaw aktualną datę
                            SharedPreferences.Editor editor_g = ProfileManager.getGlobalPrefs(
                                    this).edit();
                            // Choosing "later" stores the current time, so the 14-day wait starts
                            // again.
                            editor_g.putLong("START_DATE_INFO",
                                    Calendar.getInstance().getTimeInMillis());
                            editor_g.apply();
                        });
                alert.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.ocena_nie),
                        (dialog, which) -> {
                            SharedPreferences.Editor editor_g = ProfileManager.getGlobalPrefs(
                                    this).edit();
                            // Choosing "no" stores -1, which the check above skips on every later
                            // start.
                            editor_g.putLong("START_DATE_INFO", -1L);
                            editor_g.apply();
                        });
                alert.show();
            }
        }
    }

    /**
     * Writes the install date only when none is stored, so it keeps the first value it finds.
     */
    private void setDateInstall(Calendar today) {
        // get global settings
        SharedPreferences settings = ProfileManager.getGlobalPrefs(this);

        long date = settings.getLong("DATE_INSTALL", 0);
        if (date == 0) {
            // brak daty więc dodaj - dzisiaj
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("DATE_INSTALL", today.getTimeInMillis());
            editor.apply();
        }
    }

    /**
     * Initialize the contents of the Activity's standard options menu.  You
     * should place your menu items in to <var>menu</var>.
     *
     * <p>This is only called once, the first time the options menu is
     * displayed.  To update the menu every time it is displayed, see
     * {@link #onPrepareOptionsMenu}.
     *
     * <p>You can safely hold on to <var>menu</var> (and any items created
     * from it), making modifications to it as desired, until the next
     * time onCreateOptionsMenu() is called.
     *
     * <p>When you add items to the menu, you can implement the Activity's
     * {@link #onOptionsItemSelected} method to handle them there.
     *
     * @param menu The options menu in which you place your items.
     * @return You must return true for the menu to be displayed;
     * if you return false it will not be shown.
     * @see #onPrepareOptionsMenu
     * @see #onOptionsItemSelected
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainmenu, menu);

        // Returning true is required for the inflated menu to be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // The view toggle is the only item handled here; every other id is passed on to the
        // superclass.
        if (itemId == R.id.toggle_view) {
            toggleViewDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A linear search over the month's notes that returns the first note for the given day number
     * (1-based), or null when the day has none.
     */
    Note getNote(int day) {
        // znajdź notatkę dla danego dnia
        for (Note note : notes) {
            if (note.getDayInt() == day)
                return note;
        }
        return null;
    }

    /**
     * Converts settings from the profile-less layout. The changes to the global preferences are
     * collected in one editor and written by a single apply at the end.
     */
    void replace_old_prefs() {
        // gdy nie było profili, aby je dodać
        SharedPreferences gprefs = ProfileManager.getGlobalPrefs(this);
        SharedPreferences.Editor editorGlobal = gprefs.edit();

        long selprofile = gprefs.getLong("SEL_PROFILE", 0L);
        // A missing selection (0) means the old layout, so profile 1 becomes the selected profile.
        if (selprofile == 0) {
            editorGlobal.putLong("SEL_PROFILE", 1L);
        }

        SharedPreferences settings = ProfileManager.getActiveProfilePrefs(this);

        // gdy ustawiony TYPE_CUSTOM_SYSTEM zamien na TYPE_CUSTOM_SQUAD_COUNT
        int type = settings.getInt("TYPE", 0);
        // Only runs for custom patterns with no squad count stored: an old TYPE_CUSTOM_SYSTEM of 0
        // becomes 4 squads, and any other value becomes 5.
        if(type == 7 && settings.getInt("TYPE_CUSTOM_SQUAD_COUNT", 0) == 0) {
            int system = settings.getInt("TYPE_CUSTOM_SYSTEM", 0);
            int count;
            if(system == 0) {
                // 0 = 4 ekipy
                count = 4;
            } else {
                // inaczej 5 ekip
                count = 5;
            }
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("TYPE_CUSTOM_SQUAD_COUNT", count);
            editor.apply();
        }

        // przepisz dane użytkownika z profilu do ustawień globalnych
        if (selprofile == 0) {
            // The user's email and serial move to the global preferences only on that first
            // conversion, when no profile was selected yet.
            String user_email = settings.getString("USER_EMAIL", null);
            String user_key = settings.getString("USER_SN", null);
            editorGlobal.putString("USER_EMAIL", user_email);
            editorGlobal.putString("USER_SN", user_key);
        }

        // When the global reminder value is still 0, it is copied from profile 1. A value of 0
        // there keeps it at 0.
        long startProposition = gprefs.getLong("START_DATE_INFO", 0);
        if (startProposition == 0) {
            SharedPreferences settingsF = ProfileManager.getProfilePrefs(this, 1);
            long date = settingsF.getLong("START_DATE_INFO", 0);
            editorGlobal.putLong("START_DATE_INFO", date);
        }

        // The install date is copied from profile 1 in the same way. If that is 0 too,
        // setDateInstall later stores today.
        long date = gprefs.getLong("DATE_INSTALL", 0);
        if (date == 0) {
            SharedPreferences settingsF = ProfileManager.getProfilePrefs(this, 1);
            date = settingsF.getLong("DATE_INSTALL", 0);
            editorGlobal.putLong("DATE_INSTALL", date);
        }

        editorGlobal.apply();
    }

    /**
     * Wybór rodzaju widoku harmonogramu
     */
    private void toggleViewDialog() {
        SharedPreferences profile = ProfileManager.getActiveProfilePrefs(this);
        int view = profile.getInt("VIEW_TYPE", 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.toggleview_title);
        // The chosen row index is stored directly as VIEW_TYPE. show_schedule treats 0 as all
        // squads, 1 as own squad only and 2 as own squad with note text, so the array order must
        // match.
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.viewtype), view, (dialog, which) -> {
            SharedPreferences.Editor editor = ProfileManager.getActiveProfilePrefs(HarmonogramPlus.this).edit();
            editor.putInt("VIEW_TYPE", which);
            editor.apply();
            dialog.dismiss();

            // odswież z nowymi ustawieniami
            show_schedule();
        });
        // Display the alert dialog on interface
        builder.show();
    }

    /**
     * Squads 0 and 1 both give NAME_A, 2 to 5 give NAME_B to NAME_E, and any other number returns
     * null, which leaves the header cell empty.
     */
    private String getSquadName(SharedPreferences settings, int squad) {
        if(squad == 0 || squad == 1)
            return settings.getString("NAME_A", "A");
        else if(squad == 2)
            return settings.getString("NAME_B", "B");
        else if(squad == 3)
            return settings.getString("NAME_C", "C");
        else if(squad == 4)
            return settings.getString("NAME_D", "D");
        else if(squad == 5)
            return settings.getString("NAME_E", "E");
        return null;
    }

    // event from row schedule click
    // or tap on day number menu
    void showDayOffPopup (int g_year, int g_month, int g_day)  {
        // Opens the day-off popup in the shared placeholder. The date values are passed through
        // unchanged under the same keys that the note editor uses.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        Fragment newFragment = new PopupDayoff();

        Bundle args = new Bundle();
        args.putInt("V_YEAR", g_year);
        args.putInt("V_MONTH", g_month);
        args.putInt("V_DAY", g_day);
        newFragment.setArguments(args);
        ft.replace(R.id.note_placeholder, newFragment);
        ft.commitAllowingStateLoss();
    }

    // event from row schedule click
    // or tap on day number menu
    void showWdPopup (int g_year, int g_month, int g_day)  {
        // Same as showDayOffPopup but opens the workday popup, replacing whatever fragment
        // currently occupies the placeholder.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        Fragment newFragment = new PopupWorkday();

        Bundle args = new Bundle();
        args.putInt("V_YEAR", g_year);
        args.putInt("V_MONTH", g_month);
        args.putInt("V_DAY", g_day);
        newFragment.setArguments(args);
        ft.replace(R.id.note_placeholder, newFragment);
        ft.commitAllowingStateLoss();
    }

}
