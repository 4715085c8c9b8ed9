/*
 * Activity screen that edits the alarm settings kept in the global preferences and hands them to
 * the alarm scheduler. onCreate loads the profiles from ProfileDb_DataSource into a spinner and
 * fills the shift checkboxes, time buttons, snooze controls and ringtone button from the saved
 * values. Picking a profile runs setvalues, which relabels the shift checkboxes, rebuilds the
 * squad spinner and shows or hides the shift rows. The time buttons hold an HHMM int in their tag
 * and the ring button holds a URI string, where "" means no sound. done() reads those tags and the
 * row visibility back, writes the preferences, broadcasts UPDATE_ALARM to SetAlarmClockSchedule
 * and closes, but only after TestAlarmPermissions reports the permissions as granted.
 */
package pl.org.zenvotia.harmonogramPlus;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class SetAlarm extends AppCompatActivity {
	/**
	 * Both request codes are 1, but they are checked in different callbacks (activity result
	 * versus permission result), so they never meet.
	 */
	static final int RESULT_FROM_MEDIASEL = 1;
	static final int RETURN_FROM_PERMISSION_STORAGE = 1;
	/**
	 * Filled once in onCreate; it backs the profile spinner's adapter and is searched by
	 * getProfileNum to find the saved profile's position.
	 */
	ArrayList<ProfileManager.Profile> profilesList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * W tej aktywności ustawiane są parametry budzika.
		 * Tutaj wybierany jest profil, numery zmian, godzina alarmu oraz melodia alarmu.
		 */
		setContentView(R.layout.activity_setalarm);

		/* ustawienie paska w oknie */
		Toolbar myToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		/* ustawienie przycisku done */
		Button btn_save = findViewById(R.id.btn_save);
		btn_save.setOnClickListener(v -> SetAlarm.this.done());

		SharedPreferences globalPrefs = ProfileManager.getGlobalPrefs(this);

		/* ustawienie spinnera (opcji wyboru aktywnego profilu) */
		Spinner spinner = findViewById(R.id.seta_profil);
		ProfileDb_DataSource profileDb_dataSource = new ProfileDb_DataSource(this);
		// getProfiles returns an ArrayList already held in memory, so the source is closed as soon
		// as the adapter is built.
		profileDb_dataSource.open_R();
		profilesList = profileDb_dataSource.getProfiles();
		ArrayAdapter<ProfileManager.Profile> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, profilesList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		profileDb_dataSource.close();

		// Falls back to ID 1 when nothing is saved; if that ID is not in the list, getProfileNum
		// selects position 0.
		long profileAlarmNum = globalPrefs.getLong("GLOBAL_ALARM_PROFILE", 1);

		// The listener is attached before setSelection, so the chosen profile goes through
		// setvalues, which fills the squad spinner and row visibility that done() reads later.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) {
				ProfileManager.Profile alarmProfile = (ProfileManager.Profile) parent.getItemAtPosition(position);
				setvalues(alarmProfile.getID());
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// brak
			}
		});
		spinner.setSelection(getProfileNum(profilesList, profileAlarmNum));

		/* ustawienie listy z wyborem zmian do budzenia */
		CheckBox chz1 = findViewById(R.id.seta_chz1);
		CheckBox chz2 = findViewById(R.id.seta_chz2);
		CheckBox chz3 = findViewById(R.id.seta_chz3);
		CheckBox chz4 = findViewById(R.id.seta_chz4);

		/* ustawienie drzemki */
		final EditText e_snooze = findViewById(R.id.seta_drzemka);
		// Typing is blocked; the minute count changes through the up and down buttons, and
		// unparseable text is reset to 0.
		e_snooze.setFocusable(false);
		final Button b_up = findViewById(R.id.seta_up);
		b_up.setOnClickListener(v -> {
			try {
				int snooze = Integer.parseInt(e_snooze.getText().toString()) + 1;
				e_snooze.setText(Integer.toString(snooze));
			} catch (NumberFormatException e1) {
				e_snooze.setText(Integer.toString(0));
			}
		});
		final Button b_down = findViewById(R.id.seta_down);
		b_down.setOnClickListener(v -> {
			try {
				int snooze = Integer.parseInt(e_snooze.getText().toString());
				// Keeps the value at 0 or above: pressing down at 0 leaves the text unchanged.
				if (snooze>0) {
					snooze--;
					e_snooze.setText(Integer.toString(snooze));
				}
			} catch (NumberFormatException e1) {
				e_snooze.setText(Integer.toString(0));
			}
		});
		CheckBox ch_drzemka = findViewById(R.id.seta_ch_drzemka);
		// The text field and both arrow buttons are enabled or disabled together with the
		// checkbox.
		ch_drzemka.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					e_snooze.setEnabled(true);
					b_up.setEnabled(true);
					b_down.setEnabled(true);
				} else {
					e_snooze.setEnabled(false);
					b_up.setEnabled(false);
					b_down.setEnabled(false);
				}
			}
		});
		boolean snooze_on = globalPrefs.getBoolean("GLOBAL_ALARM_SNOOZE_ON", false);
		int snooze_min = globalPrefs.getInt("GLOBAL_ALARM_SNOOZE_ON_MIN", 0);
		e_snooze.setText(Integer.toString(snooze_min));
		// Zero minutes counts as snooze off even if the saved flag is true. The controls are
		// disabled here directly because setChecked(false) on a box that is already unchecked does
		// not fire the change listener.
		if (snooze_min==0 || !snooze_on) {
			ch_drzemka.setChecked(false);
			e_snooze.setEnabled(false);
			b_up.setEnabled(false);
			b_down.setEnabled(false);
		} else {
			ch_drzemka.setChecked(true);
		}

		/* ustawienie booleanów przełączników, które zmian dzwonią */
		chz1.setChecked(globalPrefs.getBoolean("GLOBAL_ALARM_CH1", false));
		chz2.setChecked(globalPrefs.getBoolean("GLOBAL_ALARM_CH2", false));
		chz3.setChecked(globalPrefs.getBoolean("GLOBAL_ALARM_CH3", false));
		chz4.setChecked(globalPrefs.getBoolean("GLOBAL_ALARM_CH4", false));

		/* ustawienie wartości,która zmiana kiedy dzwoni*/
		Button bz1 = findViewById(R.id.seta_bz1);
		Button bz2 = findViewById(R.id.seta_bz2);
		Button bz3 = findViewById(R.id.seta_bz3);
		Button bz4 = findViewById(R.id.seta_bz4);
		// Times are stored as HHMM ints, e.g. 600 shows as 06:00 and 1400 as 14:00; the button tag
		// keeps the raw number for done().
		setButtonTime(bz1, globalPrefs.getInt("GLOBAL_ALARM_TIME1", 600));
		setButtonTime(bz2, globalPrefs.getInt("GLOBAL_ALARM_TIME2", 1400));
		setButtonTime(bz3, globalPrefs.getInt("GLOBAL_ALARM_TIME3", 2200));
		setButtonTime(bz4, globalPrefs.getInt("GLOBAL_ALARM_TIME4", 2200));
		// The dialog title is the checkbox text, which setvalues sets to the shift label of the
		// chosen profile.
		bz1.setOnClickListener(view -> getTimeDialog(bz1, chz1.getText().toString()));
		bz2.setOnClickListener(view -> getTimeDialog(bz2, chz2.getText().toString()));
		bz3.setOnClickListener(view -> getTimeDialog(bz3, chz3.getText().toString()));
		bz4.setOnClickListener(view -> getTimeDialog(bz4, chz4.getText().toString()));

		/* ustawienie dźwięku */
		String alarm_uri = globalPrefs.getString("GLOBAL_ALARM_URI", "");
		if (alarm_uri.equals("")){
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (uri != null) {
				alarm_uri = uri.toString();
			}
		}

		final Button bring = findViewById(R.id.seta_ring);
		setButtonRing(bring, alarm_uri);
		bring.setOnClickListener(view -> {
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
			// The current tag is passed as the existing choice so the picker opens on the sound
			// already set.
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(bring.getTag().toString()));
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
			startActivityForResult(intent, RESULT_FROM_MEDIASEL);
		});

		/* chceck box shake */
		CheckBox chbx_shake = findViewById(R.id.shake_check);
		/* ustawienie przycisku testu */
		Button tbtn = findViewById(R.id.seta_test);
		tbtn.setOnClickListener(view -> {
			Spinner alarmSquad = findViewById(R.id.seta_squad);
			// Below API 26 the test opens SetAlarmClockShow directly with extras; from API 26 it
			// broadcasts the intent built by NotificationAlarnClockCreate, which also gets the
			// shake flag. Snooze is forced off for the test in both branches.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // dla starych androidów (O - 8)
				Intent intentAS = new Intent(SetAlarm.this, SetAlarmClockShow.class);  // starsza wersja dla starych api
				intentAS.putExtra("V_SQUAD", (String) alarmSquad.getSelectedItem());
				intentAS.putExtra("V_CHANGE", "test");
				intentAS.putExtra("V_ALARM_URI", (String) bring.getTag());
				intentAS.putExtra("V_SNOOZE_ON", false); // test drzemki
				intentAS.putExtra("V_SNOOZE_MIN", 0); // test drzemki
				startActivity(intentAS);
			} else {
				sendBroadcast(NotificationAlarnClockCreate.create(SetAlarm.this, (String) bring.getTag(), false, 0, chbx_shake.isChecked()));
			}
		});

		// The shake row is shown only from API 26, matching done(), which saves the shake flag
		// only on those versions.
		LinearLayout shake_block = findViewById(R.id.shakeblock);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			shake_block.setVisibility(LinearLayout.GONE);
		} else {
			shake_block.setVisibility(LinearLayout.VISIBLE);
			chbx_shake.setChecked(globalPrefs.getBoolean("GLOBAL_ALARM_SHAKE_ALARM_OFF", false));
		}

		/* ustawienie przycisku testu uprawnień */
		Button tpbtn = findViewById(R.id.seta_testperm);
		// The permission test button is shown only from API 31.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			tpbtn.setVisibility(View.VISIBLE);
		} else {
			tpbtn.setVisibility(View.GONE);
		}
		tpbtn.setOnClickListener(view -> {
			TestAlarmPermissions.TestAndShowDialog(SetAlarm.this, false, true);
		});

		/* test uprawnień */
		TestAlarmPermissions.TestAndShowDialog(SetAlarm.this, false, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_FROM_MEDIASEL && resultCode == Activity.RESULT_OK) {
			// A null picked URI is passed on as null, which clears the tag to "" and brings back
			// the prompt text.
			Parcelable uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			Button bring = findViewById(R.id.seta_ring);
			if (uri != null) {
				setButtonRing(bring, uri.toString());
			} else {
				setButtonRing(bring, null);
			}
		}
	}

	/* prośba o ponowne przyznanie pozwolenia */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Handles the storage request made in setButtonRing. A denial where the system no longer
		// offers a rationale means the user chose not to be asked again, so a different message is
		// shown.
		switch (requestCode) {
			case RETURN_FROM_PERMISSION_STORAGE: {
				if (grantResults.length > 0) {
					int permissionresult = grantResults[0];
					if (permissionresult == PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(this, R.string.permission_add, Toast.LENGTH_LONG).show();
					} else if (permissionresult == PackageManager.PERMISSION_DENIED) {
						boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (showRationale) {
							Toast.makeText(this, R.string.permission_del, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(this, R.string.permission_never, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Looks up the URI through the content resolver and shows its TITLE column as the label,
	 * storing the URI in the tag. A row without a title column gets the default label but keeps
	 * the URI. A null or empty URI, a null cursor or an empty cursor all end in
	 * setButtonRingEmpty.
	 */
	void setButtonRing(Button button, String ring_uri) {
		if (ring_uri != null) {
			if (!ring_uri.isEmpty()) {
				try {
					Cursor cursor = getContentResolver().query(Uri.parse(ring_uri), null, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							int columnTitle = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);
							if (columnTitle != -1) {
								button.setText(cursor.getString(columnTitle));
							} else {
								button.setText(R.string.setalarm_defring);
							}
							button.setTag(ring_uri);
						} else {
							setButtonRingEmpty(button);
						}
						cursor.close();
					} else {
						setButtonRingEmpty(button);
					}
				} catch (SecurityException e) {
					// A SecurityException, for example on a sound from shared storage, is treated
					// as no ringtone; storage permission is then requested if it is not already
					// granted.
					setButtonRingEmpty(button); // bez dostępu jak brak dzwonka
					if (ContextCompat.checkSelfPermission(SetAlarm.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(SetAlarm.this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								RETURN_FROM_PERMISSION_STORAGE);
					}
				}

			} else {
				setButtonRingEmpty(button);
			}

		} else {
			setButtonRingEmpty(button);
		}
	}

	void setButtonRingEmpty(Button button) {
		// "" in the tag is the marker done() checks to refuse saving an active alarm without a
		// sound.
		button.setTag("");
		button.setText(getResources().getString(R.string.setalarm_selring));
	}

	void getTimeDialog(final Button button, String title) {
		// The tag must already hold the Integer set by setButtonTime; e.g. 2230 splits into hour
		// 22 and minute 30.
		int time = (int) button.getTag();
		int startHour = time / 100;
		int startMinute = time % 100;
		RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment();
		rtpd.setStartTime(startHour, startMinute);
		rtpd.setTitleText(title);
		RadialTimePickerDialogFragment.OnTimeSetListener onTimeSetListener = new RadialTimePickerDialogFragment.OnTimeSetListener() {
			@Override
			public void onTimeSet(RadialTimePickerDialogFragment radialTimePickerDialogFragment, int hour, int minute) {
				// Choosing a time rewrites both the tag and the label, so done() saves the new
				// value.
				setButtonTime(button, hour, minute);
			}
		};
		rtpd.setOnTimeSetListener(onTimeSetListener);
		rtpd.show(getSupportFragmentManager(), "FRAG_TAG_TIME_PICKER");
	}

	/**
	 * Splits an HHMM int, e.g. 605 gives hour 6 and minute 5, shown as "06:05".
	 */
	void setButtonTime(Button button, int time) {
		int hour = time / 100;
		int minute = time % 100;
		button.setTag(time);
		button.setText(String.format("%02d:%02d", hour, minute));
	}

	void setButtonTime(Button button, int hour, int minute) {
		// Packs the picker's values back into HHMM, e.g. 7 and 45 give 745.
		button.setTag(hour * 100 + minute);
		button.setText(String.format("%02d:%02d", hour, minute));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow closes the screen without saving.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void done() {
		// Nothing is saved until the permission test passes; otherwise the permission dialog is
		// shown and the screen stays open.
		if (TestAlarmPermissions.TestOKPermissions(SetAlarm.this)) {
			Button bring = findViewById(R.id.seta_ring);
			Spinner profilChz = findViewById(R.id.seta_profil);
			CheckBox chz1 = findViewById(R.id.seta_chz1);
			CheckBox chz2 = findViewById(R.id.seta_chz2);
			CheckBox chz3 = findViewById(R.id.seta_chz3);
			CheckBox chz4 = findViewById(R.id.seta_chz4);
			Button bz1 = findViewById(R.id.seta_bz1);
			Button bz2 = findViewById(R.id.seta_bz2);
			Button bz3 = findViewById(R.id.seta_bz3);
			Button bz4 = findViewById(R.id.seta_bz4);
			LinearLayout lz1 = findViewById(R.id.seta_z1);
			LinearLayout lz2 = findViewById(R.id.seta_z2);
			LinearLayout lz3 = findViewById(R.id.seta_z3);
			LinearLayout lz4 = findViewById(R.id.seta_z4);

			SharedPreferences.Editor editor = ProfileManager.getGlobalPrefs(this).edit();
			/* czy zapisywać? */

			boolean alarm_on = false;
			// Only visible rows count toward turning the alarm on: a checked shift whose row
			// setvalues hid, e.g. row 4 for a non-custom cycle, does not enable it, although its
			// checkbox state is still saved.
			boolean bc1 = (lz1.getVisibility() == View.VISIBLE);
			boolean bc2 = (lz2.getVisibility() == View.VISIBLE);
			boolean bc3 = (lz3.getVisibility() == View.VISIBLE);
			boolean bc4 = (lz4.getVisibility() == View.VISIBLE);
			if (bc1 && chz1.isChecked()) {
				alarm_on = true;
			}
			if (bc2 && chz2.isChecked()) {
				alarm_on = true;
			}
			if (bc3 && chz3.isChecked()) {
				alarm_on = true;
			}
			if (bc4 && chz4.isChecked()) {
				alarm_on = true;
			}

			if (alarm_on) {
				// An active alarm needs a sound; returning here leaves the stored preferences
				// untouched because the editor is never applied.
				if (((String) bring.getTag()).equals("")) {
					Toast.makeText(this, R.string.setalarm_noring, Toast.LENGTH_LONG).show();
					return;
				}
				editor.putBoolean("GLOBAL_ALARM_ON", true);
			} else {
				editor.putBoolean("GLOBAL_ALARM_ON", false);
			}
			// The profile is stored by its ID, not its spinner position, so reordering the list
			// does not change the saved choice.
			editor.putLong("GLOBAL_ALARM_PROFILE", ((ProfileManager.Profile) profilChz.getSelectedItem()).getID());
			editor.putBoolean("GLOBAL_ALARM_CH1", chz1.isChecked());
			editor.putBoolean("GLOBAL_ALARM_CH2", chz2.isChecked());
			editor.putBoolean("GLOBAL_ALARM_CH3", chz3.isChecked());
			editor.putBoolean("GLOBAL_ALARM_CH4", chz4.isChecked());
			editor.putInt("GLOBAL_ALARM_TIME1", (Integer) bz1.getTag());
			editor.putInt("GLOBAL_ALARM_TIME2", (Integer) bz2.getTag());
			editor.putInt("GLOBAL_ALARM_TIME3", (Integer) bz3.getTag());
			editor.putInt("GLOBAL_ALARM_TIME4", (Integer) bz4.getTag());
			editor.putString("GLOBAL_ALARM_URI", (String) bring.getTag());

			Spinner alarmSquad = findViewById(R.id.seta_squad);
			// Stored as a 1-based number, e.g. position 0 saves 1; setvalues subtracts 1 when
			// restoring it.
			editor.putInt("GLOBAL_ALARM_SQUAD", alarmSquad.getSelectedItemPosition() + 1);

			CheckBox ch_drzemka = findViewById(R.id.seta_ch_drzemka);
			EditText e_drzemka = findViewById(R.id.seta_drzemka);
			boolean snooze_on = ch_drzemka.isChecked();
			int drzemka;
			try {
				drzemka = Integer.parseInt(e_drzemka.getText().toString());
			} catch (NumberFormatException e) {
				drzemka = 0;
			}
			// Zero or unparseable minutes force snooze off, the same rule onCreate uses when
			// loading.
			if (drzemka==0) {
				snooze_on = false;
			}
			editor.putBoolean("GLOBAL_ALARM_SNOOZE_ON", snooze_on);
			editor.putInt("GLOBAL_ALARM_SNOOZE_ON_MIN", drzemka);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // (26)
				CheckBox shake_check = findViewById(R.id.shake_check);
				editor.putBoolean("GLOBAL_ALARM_SHAKE_ALARM_OFF", shake_check.isChecked());
			}

			/* commit / zatwierdź */
			editor.apply();

			/* wyślij rozgłoszenie do budzika, aby zmienić czas */
			Intent updateAlarm = new Intent(SetAlarm.this, SetAlarmClockSchedule.class);
			updateAlarm.setAction("pl.org.zenvotia.harmonogramPlus.UPDATE_ALARM");
			sendBroadcast(updateAlarm);
			finish();
		} else {
			TestAlarmPermissions.TestAndShowDialog(SetAlarm.this, true, false);
		}
	}

	/* pozycja profilu w spinnerze; 0 gdy nie znaleziono */
	private int getProfileNum(ArrayList<ProfileManager.Profile> profiles, long profileID) {
		int position = 0;
		// Compares IDs in list order; when nothing matches, the fallback 0 is the same as the
		// first profile.
		for (ProfileManager.Profile profile : profiles) {
			if (profile.getID() == profileID) {
				return position;
			}
			position++;
		}
		return 0;
	}

	/**
	 * Called from the profile spinner listener with the selected profile's ID; it reads that
	 * profile's own preferences, not the global ones.
	 */
	void setvalues(long profil) {
		LinearLayout lz1 = findViewById(R.id.seta_z1);
		LinearLayout lz2 = findViewById(R.id.seta_z2);
		LinearLayout lz3 = findViewById(R.id.seta_z3);
		LinearLayout lz4 = findViewById(R.id.seta_z4);
		CheckBox chz1 = findViewById(R.id.seta_chz1);
		CheckBox chz2 = findViewById(R.id.seta_chz2);
		CheckBox chz3 = findViewById(R.id.seta_chz3);
		CheckBox chz4 = findViewById(R.id.seta_chz4);

		/* uzyskać nazywę pracy */
		SharedPreferences prefs = ProfileManager.getProfilePrefs(this, profil);
		// Each label is the shift prefix plus the profile's name, e.g. the prefix plus "1" when
		// NAME_1 is unset.
		String change = getResources().getString(R.string.setalarm_change);
		chz1.setText(change + prefs.getString("NAME_1", "1"));
		chz2.setText(change + prefs.getString("NAME_2", "2"));
		chz3.setText(change + prefs.getString("NAME_3", "3"));
		chz4.setText(change + prefs.getString("NAME_4", "4"));

		Spinner squad = findViewById(R.id.seta_squad);
		// TYPE 7 reads the squad count from the profile, TYPE 8 uses 5, and any other value uses
		// 4. Names are added from A onward up to that count, e.g. a count of 2 gives only A and B.
		int cycle = prefs.getInt("TYPE", 0);
		int squad_count = 4;
		if (cycle == 7) {
			squad_count = prefs.getInt("TYPE_CUSTOM_SQUAD_COUNT", 4);
		} else if (cycle == 8) {
			squad_count = 5;
		}
		List<String> list = new ArrayList<>();
		list.add(prefs.getString("NAME_A", "A"));
		list.add(prefs.getString("NAME_B", "B"));
		if (squad_count > 2) {
			list.add(prefs.getString("NAME_C", "C"));
		}
		if (squad_count > 3) {
			list.add(prefs.getString("NAME_D", "D"));
		}
		if (squad_count > 4) {
			list.add(prefs.getString("NAME_E", "E"));
		}
		ArrayAdapter<String> squad_adapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, list);
		squad_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		squad.setAdapter(squad_adapter);

		/* ustawienie wartości gdy zmianie powinien dzwonić */
		int my_squad_prof = prefs.getInt("MY_SQUAD", 0);
		// A MY_SQUAD of 0 is raised to 1. The saved global squad takes precedence; MY_SQUAD is
		// only the fallback when none is stored.
		if (my_squad_prof == 0) my_squad_prof++;
		int alarm_squad = ProfileManager.getGlobalPrefs(this).getInt("GLOBAL_ALARM_SQUAD", my_squad_prof);
		// A saved squad beyond this profile's list, e.g. 5 with only 4 names, resets to the first
		// entry.
		if (alarm_squad > list.size()) alarm_squad = 1;
		squad.setSelection(alarm_squad - 1);

		/* ustawienie widoku */
		if (cycle == 7) {
			int changes = prefs.getInt("TYPE_CUSTOM_CHANGES", 3);
			if (changes < 3) {
				lz1.setVisibility(View.VISIBLE);
				lz2.setVisibility(View.VISIBLE);
				lz3.setVisibility(View.GONE);
				lz4.setVisibility(View.GONE);
			} else if (changes == 3) {
				lz1.setVisibility(View.VISIBLE);
				lz2.setVisibility(View.VISIBLE);
				lz3.setVisibility(View.VISIBLE);
				lz4.setVisibility(View.GONE);
			} else {
				lz1.setVisibility(View.VISIBLE);
				lz2.setVisibility(View.VISIBLE);
				lz3.setVisibility(View.VISIBLE);
				lz4.setVisibility(View.VISIBLE);
			}
		} else {
			lz1.setVisibility(View.VISIBLE);
			lz2.setVisibility(View.VISIBLE);
			lz3.setVisibility(View.VISIBLE);
			lz4.setVisibility(View.GONE);
		}
	}
}
